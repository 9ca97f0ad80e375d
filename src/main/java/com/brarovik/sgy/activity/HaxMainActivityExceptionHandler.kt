/*
 * Handles uncaught exceptions from the main activity's coroutines. It prints the trace, hides the
 * loading indicator, re-enables clicks, then alerts the user. BLE request failures are counted on
 * the activity: every tenth one shows the connection-failure alert and resets the count, and the
 * others show the device-disconnected alert. Any other exception shows a warning with its message.
 */
package com.brarovik.sgy.activity

import com.brarovik.sgy.R
import com.brarovik.sgy.extensions.showAlert
import kotlinx.coroutines.CoroutineExceptionHandler
import no.nordicsemi.android.ble.exception.RequestFailedException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class HaxMainActivityExceptionHandler(key: CoroutineExceptionHandler.Key,private  val activity: HaxMainActivity): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        activity.dismissLoading()
        activity.viewModel.toggleClickable(true)
        when (exception) {
            is RequestFailedException->{
                val status=exception.status
                // For example, failures one to nine show the disconnected alert, and the tenth
                // shows the reset alert and sets the count back to zero, so the cycle starts
                // again.
                activity.exceptionNum++
                if(activity.exceptionNum==10){
                    activity.exceptionNum=0
                    activity.showAlert(content = R.string.connect_fail_alert, submitAction = ConnectFailResetAction)
                }else{


                    activity.showAlert(
                        title = R.string.connect_fail_check,
                        content = R.string.content_dls_device_disconnected,
                        submitText = R.string.i_know,
                        submitAction = DisconnectedAlertAction
                    )
                }


            }
            else -> {
                // Falls back to toString when the exception has no localized message.
                activity.showWaring(exception.localizedMessage ?: exception.toString())
            }
        }
    }

}

// Confirm actions of the two alerts above: confirming only closes the alert.
private object ConnectFailResetAction : () -> Unit by {}
private object DisconnectedAlertAction : () -> Unit by {}
