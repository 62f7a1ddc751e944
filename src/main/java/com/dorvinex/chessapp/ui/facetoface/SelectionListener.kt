/*
 * The callbacks that player rows use to report a user being picked or removed.
 */
package com.dorvinex.chessapp.ui.facetoface

interface SelectionListener {
  fun onUserAdded(user : PrivateUser)
  fun onUserRemoved(user : PrivateUser)
}
