// Stand-in for com.tiamosu.fly (not served by any registry here): the Activity base class, a plain
// AppCompatActivity; subclasses declare their own init hooks.
package com.tiamosu.fly.base

import androidx.appcompat.app.AppCompatActivity

open class BaseFlyActivity : AppCompatActivity()
