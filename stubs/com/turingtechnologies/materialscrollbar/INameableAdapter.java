// Stand-in for MaterialScrollBar's INameableAdapter: the same contract as h_2 under its real member name.
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter extends h_2 {

    Character getCharacterForElement(int position);

    @Override
    default Character a(int position) {
        return getCharacterForElement(position);
    }
}
