/*
 * Pairs a Player with a flag that can change, which marks whether that player's row is checked.
 */
package com.dorvinex.chessapp.ui.facetoface

import com.dorvinex.chessmoves.model.Player

data class PrivateUser(val player : Player, var isSelected : Boolean) {

}
