/*
 * Holds fragments and titles in two parallel lists filled by addFragment. It also records
 * whichever fragment the pager makes primary.
 */
package vis.smart.apps.wtsappgallery.ui

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The three tabs of a media screen. The fragment shown is kept so that the screen's menu acts on
 * that tab.
 */
class PagerAdapter(context: Context, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {
    private val fragments = ArrayList<Fragment>()
    /**
     * Same index as fragments: the title of tab n is titles[n].
     */
    private val titles = ArrayList<String>()
    private var currentFragment: Fragment? = null

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    fun getCurrentFragment(): Fragment? = currentFragment

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // The pager calls this as the shown tab settles, so currentFragment follows swipes and
        // taps. It is null until the first call.
        currentFragment = `object` as Fragment
        super.setPrimaryItem(container, position, `object`)
    }
}
