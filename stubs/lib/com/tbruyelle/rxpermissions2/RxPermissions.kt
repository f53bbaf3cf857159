// Stand-in for the unserved library RxPermissions: only the members this app calls. Asks for
// runtime permissions through a hidden child fragment and emits the combined outcome.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val fragment: Fragment) {

    /** One [Permission] for all of [permissions]: granted only if every one of them is. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.defer {
        val name = permissions.joinToString(", ")
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(fragment.requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            Observable.just(Permission(name, true))
        } else {
            val request = RequestFragment()
            fragment.childFragmentManager.beginTransaction().add(request, TAG).commitNow()
            request.ask(missing.toTypedArray()).map { granted -> Permission(name, granted) }
        }
    }

    /** Asks for the permissions and removes itself once the answer has come. */
    class RequestFragment : Fragment() {
        private val result = PublishSubject.create<Boolean>()

        fun ask(permissions: Array<String>): Observable<Boolean> {
            requestPermissions(permissions, REQUEST_CODE)
            return result
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            result.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            result.onComplete()
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val REQUEST_CODE = 42
    }
}
