package app.photo

import G.y0_2
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import z.j0_2

/**
 * [mode] 에 따라 다른 작업을 수행하는 Runnable.
 *
 * modes:
 * - 0 — [MethodChannel.Result] 에 바이트 배열의 앞 [code] 바이트 전달 (음수면 null)
 * - 1 — [MethodChannel.Result] 에 `code >= 0 || 카운터 > 0` 전달
 * - 2 — [ActivityResultRegistry] 에 동기 결과 dispatch
 * - 3 — [ActivityResultRegistry] 에 IntentSender 실패 결과 dispatch
 * - 4 — y0_2 의 d 에 (code, argument) 전달
 * - 그 외 — M.p 에 j0_2 변환 결과 전달
 */
class CallbackTask(val code: Int, val mode: Int, val target: Any?, val argument: Any?) : Runnable {
    /**
     * This is a shortcut for mode 0, which answers result with a slice of bytes.
     */
    constructor(code: Int, result: MethodChannel.Result, bytes: ByteArray) : this(code, 0, result, bytes)

    /**
     * converter is not stored, and run calls w.g_2.c itself. This form always uses mode 5, which
     * runs the else branch.
     */
    constructor(
        target: M.p,
        @Suppress("UNUSED_PARAMETER") converter: w.g_2,
        argument: j0_2,
        code: Int,
    ) : this(code, 5, target, argument)

    override fun run() {
        when (mode) {
            0 -> {
                val result = target as MethodChannel.Result
                val bytes = argument as ByteArray
                // copyOf(code) keeps the first code bytes and pads with zeros when code exceeds
                // the array length. Example: code 3 on 5 bytes gives 3 bytes, and code 7 gives 5
                // bytes plus 2 zeros.
                if (code < 0) result.success(null) else result.success(bytes.copyOf(code))
            }
            1 -> {
                val result = target as MethodChannel.Result
                val counter = argument as Ref.IntRef
                result.success(code >= 0 || counter.element > 0)
            }
            2 -> {
                val registry = target as ActivityResultRegistry
                val value = (argument as ActivityResultContract.SynchronousResult<*>).value
                registry.dispatchResult(code, value)
            }
            3 -> {
                val registry = target as ActivityResultRegistry
                val exception = argument as IntentSender.SendIntentException
                val intent = Intent()
                    .setAction(StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST)
                    .putExtra(StartIntentSenderForResult.EXTRA_SEND_INTENT_EXCEPTION, exception)
                // The send failure travels in the intent extra.
                registry.dispatchResult(code, Activity.RESULT_CANCELED, intent)
            }
            4 -> {
                ((target as y0_2).d as j1.c_2).l(code, argument)
            }
            else -> {
                val receiver = target as M.p
                val value = argument as j0_2
                receiver.d(w.g_2.c(value), code)
            }
        }
    }
}
