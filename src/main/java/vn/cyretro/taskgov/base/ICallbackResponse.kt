/*
 * Callback contract where only onSuccess and onFail(String) must be implemented; every other hook
 * does nothing by default.
 */
package vn.cyretro.taskgov.base

interface ICallbackResponse<V> {
    fun onStart(){

    }
    fun onSuccess(response:V?)
    fun onFinish(){

    }
    fun onError(throwable:Throwable){

    }
    fun onErrorNetwork(){

    }
    fun onFail(error:String?)

    fun onFail(error:Int){

    }
}
