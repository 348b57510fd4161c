/*
 * Parses an authorisation reply map into an auth code and a success flag.
 */
package com.velvenia.heroescamp.alipay

/**
 * 支付宝授权结果（AuthTask.authV2 的返回）：resultStatus "9000" 且 result 中 result_code "200" 为成功，
 * result 形如 "success=true&auth_code=xxx&result_code=200&user_id=xxx"。
 */
class AliAuthResult(raw: Map<String, String>) {
    private val resultStatus = raw["resultStatus"]

    /**
     * Example: "a=1&auth_code=x=y&bad" gives {a: "1", auth_code: "x=y"}. The limit of 2 keeps
     * later "=" signs in the value, and pieces without "=" are dropped. A missing result gives an
     * empty map.
     */
    private val result = raw["result"].orEmpty().split("&")
        .map { it.split("=", limit = 2) }
        .filter { it.size == 2 }
        .associate { it[0] to it[1] }

    val authCode: String? = result["auth_code"]

    val isSuccessful: Boolean
        get() = resultStatus == "9000" && result["result_code"] == "200"
}
