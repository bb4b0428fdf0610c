// Stand-in for MaterialScrollBar's INameableAdapter under its obfuscated name h: a(position) gives the letter shown by the indicator.
package com.turingtechnologies.materialscrollbar;

public interface h_2 {

    Character a(int position);
}
