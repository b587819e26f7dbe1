package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.bible2.InitCheckViewModel
import net.fennelia.fennelia.R

class IntroFragment: Fragment() {

    companion object

    private lateinit var viewPager: ViewPager2
    private var showIntro = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModel = ViewModelProvider(this).get(InitCheckViewModel::class.java)
        // The INTRO argument is required. If it is absent, the cast to Boolean throws.
        showIntro = arguments?.getSerializable("INTRO") as Boolean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_intro, container, false)

        viewPager = rootView.findViewById(R.id.intro_viewpager)
        // Keeps one page on each side of the current one alive.
        viewPager.offscreenPageLimit = 1
        // When showIntro is true, all five pages appear in order. Otherwise only IntroFiveFragment
        // is shown.
        if (!showIntro) {
            viewPager.adapter = IntroPagerAdapter(arrayListOf(IntroFiveFragment()), childFragmentManager)
        }
        else {
            viewPager.adapter = IntroPagerAdapter(arrayListOf(
                IntroOneFragment(),
                IntroTwoFragment(),
                IntroThreeFragment(),
                IntroFourFragment(),
                IntroFiveFragment()
            ), childFragmentManager)
        }

        return rootView
    }

    /**
     * Pages are added through the child fragment manager under this fragment's lifecycle, so they
     * are created and destroyed along with it.
     * Each request gets a new page of the listed class, since pages beyond the offscreen limit are
     * destroyed and requested again.
     */
    private inner class IntroPagerAdapter(private val fragments: ArrayList<Fragment>, fm: FragmentManager): FragmentStateAdapter(fm, lifecycle) {
        override fun getItemCount(): Int = fragments.size
        override fun createFragment(position: Int): Fragment = fragments[position].javaClass.newInstance()
    }
}
