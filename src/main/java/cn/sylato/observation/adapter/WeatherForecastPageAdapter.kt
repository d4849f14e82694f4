package cn.sylato.observation.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.sylato.observation.fragment.WeatherForecastFragment

/**
 * The weather screen's two forecast pages: 0 hour by hour, 1 day by day.
 */
class WeatherForecastPageAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment = WeatherForecastFragment.newInstance(position)
}
