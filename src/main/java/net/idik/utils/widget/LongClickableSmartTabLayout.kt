/*
 * Extends SmartTabLayout so that each tab, built as the parent's default text tab from the
 * adapter's page title, passes long clicks and its page position to an optional listener.
 */
package net.idik.utils.widget

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ogaclejapan.smarttablayout.SmartTabLayout

class LongClickableSmartTabLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : SmartTabLayout(context, attrs, defStyleAttr) {

    interface OnTabLongClickedListener {
        /**
         * 当标签发生长点击时
         *
         * @param position 点击位置
         * @return true消耗事件，false将事件向下传递
         */
        fun onLongClicked(view: View, position: Int): Boolean
    }

    var onTabLongClickedListener: OnTabLongClickedListener? = null

    init {
        // The provider is installed during construction, so every tab made after that gets the
        // hook; the listener is read at click time, so it can be set or replaced after the tabs
        // exist.
        setCustomTabView(object : SmartTabLayout.TabProvider {
            override fun createTabView(container: ViewGroup, position: Int, adapter: PagerAdapter): View {
                return createTextTab(container, position, adapter)
            }

            fun createTextTab(container: ViewGroup, position: Int, adapter: PagerAdapter): TextView {
                val tabView = super@LongClickableSmartTabLayout.createDefaultTabView(adapter.getPageTitle(position))
                // With no listener set, the lambda returns false, so the long click is not
                // consumed.
                tabView.setOnLongClickListener { v ->
                    onTabLongClickedListener?.onLongClicked(v, position) ?: false
                }
                return tabView
            }
        })
    }
}
