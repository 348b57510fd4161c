/*
 * Carries a nullable error code and a mutable nullable message, defaulting to 0 and empty.
 */
package me.dradalin.framework.data

data class ResponseError(val errorCode: Int? = 0, var message: String? = "")
