// Stand-in for com.tiamosu.fly (not served by any registry here): how long to wait (ms) before the
// loading dialog appears.
package com.tiamosu.fly.base.dialog.loading

class LoadingConfig(val delay: Long)
