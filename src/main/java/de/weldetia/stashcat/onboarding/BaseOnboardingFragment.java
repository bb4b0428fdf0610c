/*
 * Declares an abstract fragment type that extends BaseFragment but adds no members.
 */
package de.weldetia.stashcat.onboarding;

import de.weldetia.stashcat.fragments.BaseFragment;

public abstract class BaseOnboardingFragment extends BaseFragment {
}
