/*
 * Describes one service endpoint: host, name, port, token, plus ssl fields some responses fill
 * identically to port and serverHost.
 */
package com.evveno.playerlibrary

data class Result(
        /** 服务端口 */
        val port: Int,
        /** 服务域名地址 */
        val serverHost: String,
        /** 服务名 */
        val serverName: String,
        /** 服务端口,有些返回的和port一样(不站位,只是为了适配这个字段有的话,做个替换) */
        val sslPort: Int,
        /** 服务域名地址,有些返回的和serverHost一样(不站位,只是为了适配这个字段有的话,做个替换) */
        val sslServerHost: String,
        /** pc端key */
        val token: String
)
