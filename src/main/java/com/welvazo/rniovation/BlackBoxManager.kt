/*
 * Starts DevicePrint, then fetches its blackbox on an AsyncTask and stores it in blackBox when the
 * task posts back; readers get null until then.
 */
package com.welvazo.rniovation

import android.content.Context
import android.os.AsyncTask
import com.iovation.mobile.android.DevicePrint
import java.lang.ref.WeakReference

class BlackBoxManager(context: Context) {

  // Filled in once the background DevicePrint task completes; null until then
  @Volatile var blackBox : String? = null
  internal val appContext: Context = context.applicationContext

  init {
    DevicePrint.start(appContext)
    PrintRunnable(this).execute()
  }

  class PrintRunnable(manager: BlackBoxManager) : AsyncTask<Void, Void, String?>() {

    /**
     * Weak, so a pending task doesn't keep the manager alive; if the manager is gone, the result
     * is discarded.
     */
    var reference: WeakReference<BlackBoxManager> = WeakReference(manager)

    override fun doInBackground(vararg params: Void): String? {
      return reference.get()?.appContext?.let {
        DevicePrint.getBlackbox(it)
      }
    }

    override fun onPostExecute(blackBox: String?) {
      val manager = reference.get()
      manager?.blackBox = blackBox
    }
  }

}
