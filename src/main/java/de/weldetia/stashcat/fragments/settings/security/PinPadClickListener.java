/*
 * Routes taps on the PIN pad to LockScreenFragment: digit keys append their digit, backspace
 * deletes one, and logout opens the logout dialog.
 */
package de.weldetia.stashcat.fragments.settings.security;

import android.view.View;

class PinPadClickListener implements View.OnClickListener
{

    final LockScreenFragment screen;

    PinPadClickListener(LockScreenFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view)
    {
        // Matches by identity against the fragment's package-private fields. logoutButton is null
        // in set mode, and an unmatched view is ignored.
        if (view == screen.button0)
            screen.appendDigit(0);
        else if (view == screen.button1)
            screen.appendDigit(1);
        else if (view == screen.button2)
            screen.appendDigit(2);
        else if (view == screen.button3)
            screen.appendDigit(3);
        else if (view == screen.button4)
            screen.appendDigit(4);
        else if (view == screen.button5)
            screen.appendDigit(5);
        else if (view == screen.button6)
            screen.appendDigit(6);
        else if (view == screen.button7)
            screen.appendDigit(7);
        else if (view == screen.button8)
            screen.appendDigit(8);
        else if (view == screen.button9)
            screen.appendDigit(9);
        else if (view == screen.backspaceButton)
            screen.deleteDigit();
        else if (view == screen.logoutButton)
            screen.showLogoutDialog();
    }
}
