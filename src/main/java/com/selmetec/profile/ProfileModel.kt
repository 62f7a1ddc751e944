/*
 * Pairs the stored player with their game statistics; built by buildProfileModel.
 */
package com.selmetec.profile

import com.dorvinex.chessapp.pojo.GameCount
import com.dorvinex.chessmoves.model.Player

data class ProfileModel(
    val player: Player,
    val stats: GameCount
)
