/*
 * Wraps every subclass's content in a shared base layout, placing the view from
 * onCreateContentView inside statefulViewContainer.
 */
package net.idik.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.idik.artemis.R

abstract class BaseStatefulFragment : BaseFragment() {

    /**
     * Final, so subclasses supply content only through onCreateContentView, which must return a
     * non-null view for addView.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_stateful_base, container, false)!!
        val viewGroup: ViewGroup = view.findViewById(R.id.statefulViewContainer)
        viewGroup.addView(onCreateContentView(inflater, viewGroup, savedInstanceState))
        return view
    }

    abstract fun onCreateContentView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View?


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
