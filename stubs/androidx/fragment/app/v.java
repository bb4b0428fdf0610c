// Stand-in for androidx.fragment.app.FragmentPagerAdapter under its obfuscated name "v": getItem is called c(int) (getCount is PagerAdapter's a()).
package androidx.fragment.app;

public abstract class v extends FragmentPagerAdapter {
    public v(FragmentManager fm) {
        super(fm);
    }

    /** getItem */
    public abstract Fragment c(int position);

    @Override
    public Fragment getItem(int position) {
        return c(position);
    }
}
