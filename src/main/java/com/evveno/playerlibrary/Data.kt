/*
 * Groups session details with rooms; rooms and streamAddress can be reassigned after construction.
 */
package com.evveno.playerlibrary

data class Data(
  var `rooms`: List<Room>,
  val `teacher`: String,
  val `week`: String,
  val `session`: String,
  val `subject`: String,
  val `grade`: String,
  val `pmsServer`: String,
  var `streamAddress`: String
)
