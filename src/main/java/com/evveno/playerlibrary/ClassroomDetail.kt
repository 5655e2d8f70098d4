/*
 * Response model for a classroom-detail request, built from JSON by Gson through a deserializer
 * that Fuel can use.
 */
package com.evveno.playerlibrary

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.Reader

data class ClassroomDetail(val result: String,
                           val clsSchoolId: String,
                           val data: Data,
                           val coco: Coco,
                           val resourceServer: ResourceServer,
                           val common_path: String) {

    class Deserializer : ResponseDeserializable<ClassroomDetail> {
        override fun deserialize(reader: Reader): ClassroomDetail? {
            // Gson reads straight from the reader that Fuel supplies and matches JSON keys to the
            // property names, such as common_path. It returns null if the input is empty.
            return Gson().fromJson(reader, ClassroomDetail::class.java)
        }
    }


}
