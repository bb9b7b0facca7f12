package com.norlavik.shizuwall.ui

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's screens. */
open class BaseActivity : AppCompatActivity()
