// Stand-in for MaterialScrollBar's INameableAdapter: getCharacterForElement(position) gives the letter shown by the indicator.
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {

    Character getCharacterForElement(int position);
}
