/*
 * Declares the two sides of the position setup screen. The View shows a board from bytes, a FEN,
 * piece selection, side to move, castling flags and the move number. The Presenter takes square
 * touches, tray choices and board commands such as clear, reset, invert and move-count changes.
 */
package com.selmetec.positionsetup;

public interface IPositionSetupContract {

    interface View {
        void refreshBoard(byte[] brd);

        void setFen(String fen);

        void setTouch(int index, int val);

        void pleaseSetDone();

        void resetIconInTray();

        void setPieceAsSelected(String touchedPiece);

        void resetUI();

        void setSideToMoveRadio(boolean aBoolean);

        void setCastleCheckboxes(boolean[] arr);

        void setMoveNum(int moveNum);
    }

    interface Presenter {
        void onSquareTouched(int row, int col, String val);

        void onPieceSelectedInTray(int which);

        void initPosition(String fen, boolean fullcode);

        void onNewBoard(boolean reset);

        void onClearBoard(boolean removeCastling);

        void invertPieces(boolean b);

        void onDone();

        void onReset();

        void invertCoordinates();

        void setMoveNum(int moveNum);

        void decrementMoveCount();

        void incrementMoveCount();
    }

}
