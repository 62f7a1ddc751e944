/*
 * Callbacks a parent fragment receives from the board-side switch dialog.
 */
package com.selmetec.switchboardside

interface ISwitchBoardSide {
    fun onWrongPieceMoved(wrongPieceHighlight:ArrayList<String>?)
    fun onInterchangePlaces()
}
