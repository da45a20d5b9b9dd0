// Stand-in for LoadSir's SuccessCallback, which no registry here serves. It names the "content"
// state: its page is the registered view itself, so it has no layout of its own.
package com.kingja.loadsir.callback

class SuccessCallback : Callback() {

    override fun onCreateView(): Int = 0
}
