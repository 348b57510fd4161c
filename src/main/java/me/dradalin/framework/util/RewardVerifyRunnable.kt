/*
 * Wraps a reward-verification flag into a Runnable for callers to run.
 */
package me.dradalin.framework.util

internal fun rewardVerifyRunnable(rewardVerify: Boolean) = Runnable {
    // 校验结果目前不做处理
}
