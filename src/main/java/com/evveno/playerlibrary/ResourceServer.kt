package com.evveno.playerlibrary

/**
 * 资源服务器
 */
data class ResourceServer(
        /* 独立教室地区码 */
        val areaCode: String,
        /* 独立教室 客户id */
        val clientId: String,
        /** 多媒体服务器地址 */
        val serverAddress: String,
        /* 独立教室验证码 */
        val validateCode: String
)
