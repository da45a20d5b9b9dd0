/*
 * Launch page of the example. It inflates its layout and lets the base class's onCreateInit decide
 * whether setup continues. It then starts a scrolling notice and links two tabs so that a click
 * selects one of them.
 */
package com.tornebex.common.example

import android.os.Bundle
import com.tornebex.common.R
import com.tornebex.common.ui.activities.CommonActivity
import com.tornebex.common.ui.views.AutoScrollTextView
import com.tornebex.common.ui.views.tabview.TabBarItem

/**
 * The example's launch page: its layout holds the module's views.
 */
class ExampleActivity : CommonActivity() {

    override fun isLaunchPage() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.example_activity)
        // A false result stops here, so initView never runs and the notice and tabs stay unset.
        if (!onCreateInit(savedInstanceState)) return
        initView(window.decorView)
    }

    override fun initView(rootView: android.view.View?) {
        findViewById<AutoScrollTextView>(R.id.exampleAutoScroll).apply {
            setTextList(listOf("First notice", "Second notice"))
            startAutoScroll()
        }
        val tabs = listOf<TabBarItem>(findViewById(R.id.exampleTabHome), findViewById(R.id.exampleTabMine))
        // Each click sets isSelected on the clicked tab and clears it on the other; before any
        // click, neither is selected here.
        tabs.forEach { tab -> tab.setOnClickListener { tabs.forEach { it.isSelected = it == tab } } }
    }
}
