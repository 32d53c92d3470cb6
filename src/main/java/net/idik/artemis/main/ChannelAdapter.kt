/*
 * A pager adapter with one page per channel plus one final page for adding a channel. Titles,
 * fragments and item ids are all chosen by comparing the position against channels.size.
 */
package net.idik.artemis.main

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import net.idik.artemis.R
import net.idik.artemis.data.model.session.Channel
import net.idik.utils.extensions.resString

/**
 * Channel Adapter
 *
 */
class ChannelAdapter(private val channels: List<Channel>, supportFragmentManager: FragmentManager)
    : FragmentPagerAdapter(supportFragmentManager) {

    override fun getCount(): Int {
        // The extra page is the trailing add-channel page, so an empty list still yields one page.
        return channels.size + 1
    }

    override fun getPageTitle(position: Int): String {
        val title = if (position == channels.size) "✛" else channels[position].name?: ""
        // Only a blank channel name falls back: position 0 uses the idea string, other positions
        // use the default string formatted with the position.
        return if (title.isBlank()) if (position != 0) resString(R.string.channel_title_default, position) else resString(R.string.channel_title_idea) else title
    }

    override fun getItem(position: Int): Fragment? {
        return if (position < channels.size) {
            ChannelFragment.newInstance(channels[position])
        } else {
            NewChannelFragment.newInstance()
        }
    }

    override fun getItemId(position: Int): Long {
        // The position goes in the high 32 bits and the channel id in the low bits, so position 1
        // with id 5 gives 4294967301; the add page adds 0.
        return (position.toLong() shl 32) + if (position < channels.size) channels[position].id else 0L
    }
}
