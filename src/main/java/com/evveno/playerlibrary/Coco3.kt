/*
 * Holds a response's message, result, retcode and status, and lets Fuel parse response bodies into
 * it.
 */
package com.evveno.playerlibrary

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.Reader

data class Coco3(
  val `message`: String,
  val `result`: Result,
  val `retcode`: String,
  val `status`: Int
) {

  class Deserializer : ResponseDeserializable<Coco3> {
    override fun deserialize(reader: Reader): Coco3? {
      // Gson fills fields by reflection, so keys missing from the JSON leave these non-null
      // properties null.
      return Gson().fromJson(reader, Coco3::class.java)
    }
  }
}
