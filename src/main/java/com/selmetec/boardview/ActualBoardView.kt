/*
 * Draws a board image chosen from the connected board's type, overlays piece bitmaps from a
 * 64-entry byte array, and turns taps into square names such as "e4". Construction runs
 * setUpBaord, which decodes piece bitmaps, then setBoardProperties, which picks boardType and
 * loads the board and LED bitmaps; boardType must be set before any scale or offset helper runs.
 * onMeasure records the width that converts bitmap pixels to view pixels, drawBoard places each
 * square from per-type offsets and strides, and handleTap inverts that mapping. Each draw reports
 * to the listener the occupied squares drawn with the LED overlay.
 */
package com.selmetec.boardview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.mimetec.BoardRules.CheckersPiece
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager
import com.dorvinex.chessapp.ble.dfu.BoardUtils
import com.dorvinex.common.controller.GameHelper
import com.dorvinex.common.views.BaseBoardView
import com.selmetec.chess.R
import com.selmetec.setting.ThemePrefs
import com.selmetec.views.SelmeTecBoardView
import kotlin.math.min

class ActualBoardView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {



    /**
     * Set only by getBackBoard; every scale, stride and offset helper reads it, so none of them
     * may run before setBoardProperties.
     */
    private lateinit var boardType: BoardType



    private var boardBitmap: Bitmap? = null
    private var highlightPaint: Paint? = null
    /**
     * Row-major piece codes at index rank * 8 + file, with rank 0 as the top row drawn; while
     * null, drawBoard fills it from the standard starting position.
     */
    var chessboard: ByteArray? = null

    /**
     * Set by handleTap as Point(rank, file), so x holds the rank and y the file, not pixel
     * positions.
     */
    var startPoint: Point? = null
    var endPoint: Point? = null
    private val boardSize = 8

    protected var boardPaint = Paint()
    protected var borderPaint = Paint()

    /**
     * File letters indexed by column; r is indexed by 7 - rank, so the top row drawn is rank '8'.
     */
    var c = charArrayOf('a', 'b', 'c', 'd', 'e', 'f', 'g', 'h')
    val r = charArrayOf('1', '2', '3', '4', '5', '6', '7', '8')
    private val spritesA = arrayOfNulls<Bitmap>(2)
    private val spritesB = arrayOfNulls<Bitmap>(2)
    private var piecePaint: Paint? = null
    private var overlayPaint: Paint? = null


    private lateinit var board: Array<Array<CheckersPiece?>>
    /**
     * Null until the first tap, and drawn only while markHighlights is false.
     */
    private var highlightRank: Int? = null
    private var highlightFile: Int? = null
    private var flipped = false

    private var markedSquares: List<String>? = null
    /**
     * When true, marked squares get only a red outline; when false they get the LED overlay and
     * are reported, and the tapped square is outlined too.
     */
    private var markHighlights: Boolean = true

    var listener: BoardListener? = null

    private var ledBitmap: Bitmap? = null
    /**
     * Sized by PIECE_IMAGES (12 slots) but filled in setUpBaord from the id array passed there,
     * which must have no more than 12 entries; indexed by BaseBoardView.pieceIndex.
     */
    private val pieceBitmaps = arrayOfNulls<Bitmap>(
        PIECE_IMAGES.size
    )




    private var widthPx = 0
    private var heightPx = 0

    /**
     * Shadow View's measuredWidth and measuredHeight; onMeasure copies the real values here before
     * updateDimensions reads them, which is why getMeasuredWidth() is called explicitly elsewhere.
     */
    private var measuredWidth = 0
    private var measuredHeight = 0
    private var cellSize = 0

    /**
     * setBoardPieceProperties builds pieceBitmaps first, then initPaints creates the paints and
     * calls setBoardProperties, which sets boardType and the board bitmap.
     */
    init {
        setBoardPieceProperties(context)
        initPaints()

    }

    interface BoardListener {
        fun onPositionChanged(squares: String)
        fun onSquareSelected(square: String)

        fun onTouchDown(x: Float, y: Float): Boolean
    }

    /**
     * Draws one square's contents at (x, y) with side size, all in view pixels. The outline comes
     * first so the piece draws over it; a square with no piece (pieceIndex -1) gets only the
     * outline. A marked occupied square is appended to movedPieces, outlined, and gets the LED
     * bitmap under its piece.
     */
    private fun drawSquare(
        canvas: Canvas,
        x: Float,
        y: Float,
        defaultRank: Int,
        defaultFile: Int,
        pieceCode: Int,
        highlight: Boolean,
        marked: Boolean,
        size: Float,
        square: String,
        movedPieces: StringBuilder
    ) {
         if (highlight) {
            val squareRect = Rect(0, 0, size.toInt(), size.toInt())
            squareRect.offset(x.toInt(), y.toInt())
            highlightPaint?.strokeWidth = 5f
            canvas.drawRect(squareRect, highlightPaint!!)
        }

        val thisBitmapIndex = BaseBoardView.pieceIndex(pieceCode)
        val intVal: Int
        if (thisBitmapIndex != -1) {
            intVal = size.toInt()
             val filteredX = x.toInt()
            val filteredY = y.toInt()

           val squareRect = Rect(0, 0, intVal, intVal)
            squareRect.offset(filteredX, filteredY)




            // The LED rectangle reaches 7 px further left and 5 px further right than the square,
            // so the overlay spills past the piece's bounds.
            val squareRect2 = Rect(-7, 0, intVal+5, intVal)
            squareRect2.offset(filteredX, filteredY)





            if (marked) {
                movedPieces.append(square).append(", ");
                highlightPaint?.strokeWidth = 5f
                highlightPaint?.let { canvas.drawRect(squareRect, it) }

                ledBitmap?.let { canvas.drawBitmap(it, null, squareRect2, piecePaint) }
                val bmp1 = pieceBitmaps[thisBitmapIndex]
                if (bmp1 != null) {
                    canvas.drawBitmap(bmp1, null, squareRect, piecePaint)
                }


            } else {
                val bmp1 = pieceBitmaps[thisBitmapIndex]
                if (bmp1 != null) {
                    canvas.drawBitmap(bmp1, null, squareRect, piecePaint)
                }
            }


        }
    }

    /**
     * Strip, in bitmap pixels times uni, that updateDimensions takes off the measured height: neo
     * 20, swap 160, pro 115, gks 190; kds falls through to uni itself.
     */
    private fun boardScale(uni: Float): Float {
        if (boardType == BoardType.neo) {
            return uni * 20f
        } else if (boardType == BoardType.swap) {
            return 160*uni
        } else if (boardType == BoardType.pro) {
         return 115*uni
        }else if (boardType==BoardType.gks){
            return 190*uni
        }



        return uni
    }

    /**
     * Side of one square in bitmap pixels times uni: neo and pro 93, swap 79, gks and kds 65. With
     * uni 0.9 on neo a square is 83.7 view pixels.
     */
    private fun pieceStride(uni: Float): Float {

        if (boardType == BoardType.neo) {
            return uni * 93f
        } else if (boardType == BoardType.swap) {
            return uni * 79f
        }else if (boardType==BoardType.gks){
            return uni*65f
        }
        else if (boardType==BoardType.kds){
            return uni*65f
        }

        return uni * 93f
    }

    /**
     * Left edge of file a when drawing, in bitmap pixels times uni; pro uses the 65 fallback.
     */
    private fun boardOffsetX(uni: Float): Float {
        if (boardType == BoardType.neo) {
            return 81 * uni
        }else if (boardType == BoardType.swap) {
            return 185 * uni
        }else if (boardType==BoardType.gks){
            return 238*uni
        }
        else if (boardType==BoardType.kds) {
           return uni * 177f
        }
        return uni*65f
    }


    /**
     * Picks the empty-board drawable and sets boardType as a side effect. Scan-result checks run
     * first, swap before neo; otherwise the manager's board type string is lowercased and compared
     * with the enum names gks and kds, and anything else, including null, becomes pro.
     */
    private fun getBackBoard():Int{
        ThemePrefs.getThemeDrawable(context)
        val scanResult= BleConnectionManager.getInstance().lastScanResult
        if(BoardUtils.isSwapBoard(scanResult)){
            boardType=BoardType.swap
          return  R.drawable.empty_swap_board
        }else if(BoardUtils.isNeoBoard(scanResult)){
            boardType=BoardType.neo
            return R.drawable.empty_neo_board
        }
        val boardTypeString= BleConnectionManager.getInstance().boardType
        if(boardTypeString?.lowercase() == BoardType.gks.name){
            boardType=BoardType.gks
            return R.drawable.gks_empty_board
        }
        if(boardTypeString?.lowercase() == BoardType.kds.name){
            boardType=BoardType.kds
            return R.drawable.kds_empty_board
        }

        boardType=BoardType.pro
        return R.drawable.empty_pro_board
    }

    /**
     * Standard chess starting position converted by GameHelper, used only while no array has been
     * supplied.
     */
    private fun getChessBoardArr():ByteArray{
        val fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"
        return GameHelper.fenToBoardBytes(fen)
    }
    /**
     * Height and width left after fixed margins are removed; they feed only cellSize.
     */
    private fun getHeightAccordingly():Int{
        return measuredHeight-(140)
    }
    private fun getWidthAccordingly():Int{
        return measuredWidth-(360)

    }
    /**
     * Top edge of row 0 when drawing, in bitmap pixels times uni; pro uses the 65 fallback.
     */
    private fun boardOffsetY(uni: Float): Float {
        if (boardType == BoardType.neo) {
            return 68 * uni
        }else if (boardType == BoardType.swap) {
            return 74 * uni
        }
        if (boardType==BoardType.gks){
            return 139*uni
        }
        if(boardType==BoardType.kds){
            return uni * 177f
        }

        return uni * 65f
    }

    /**
     * Despite its name, this is the view-to-bitmap scale factor: a 1080-pixel-wide view over a
     * 1200-pixel bitmap gives 0.9.
     */
    private fun cellWidth(bitmapWidth: Int): Float {
        return widthPx.toFloat() / bitmapWidth
    }

    /**
     * The neo origin is its drawn offset, 81 bitmap pixels (boardOffsetX).
     */
    private fun originX(cellWidth: Float): Float {
        // Swap uses 181, pro 75, gks 238 and kds the 177 fallback; handleTap subtracts this from
        // the touch x.
        if (boardType == BoardType.neo) {
            return 81 * cellWidth
        }else if (boardType == BoardType.swap) {
            return 181f * cellWidth
        }
        if (boardType==BoardType.pro){
            return cellWidth * 75f
        }else if (boardType==BoardType.gks){
            return 238*cellWidth
        }
        return cellWidth * 177f
    }

    /**
     * Row origin for tap mapping, in bitmap pixels times cellWidth; handleTap subtracts it from
     * the touch y, and kds falls to 177.
     */
    private fun originY(cellWidth: Float): Float {
        if (boardType == BoardType.neo) {
            return 68 * cellWidth
        }else if (boardType == BoardType.swap) {
            return 72 * cellWidth
        }
        if (boardType==BoardType.pro){
            return cellWidth * 68f
        }else if (boardType==BoardType.gks){
            return cellWidth * 139f
        }
        return cellWidth * 177f
    }

    /**
     * Only highlightPaint is styled: a red anti-aliased stroke used for every outline.
     */
    private fun initPaints() {
        piecePaint = Paint()

        highlightPaint = Paint()
        overlayPaint = Paint()
        highlightPaint!!.color = Color.RED
        highlightPaint!!.style = Paint.Style.STROKE
        highlightPaint!!.isAntiAlias = true

        setBoardProperties(context)
    }

    /**
     * Replaces every square setUpBaord left null with EMPTY, so the grid holds no nulls afterward.
     */
    private fun fillEmptySquares() {
   val     board =    this.board

        for (rank in board.indices) {
            for (file in board[rank].indices) {
                if (board[rank][file] == null) {
                    board[rank][file] = CheckersPiece.EMPTY
                }
            }
        }

    }

    private fun isHighlighted(file: Int, rank: Int): Boolean {
        return (highlightFile == file) && (highlightRank == rank)
    }

    private fun isMarked(square: String): Boolean {
        return markedSquares?.any { it == square } ?: false

    }

    /**
     * Inverts the drawing layout by subtracting the origin, dividing by the stride and flooring.
     * On neo at scale 0.9 the stride is 83.7 and the origin (72.9, 61.2); a tap at (200, 150)
     * gives dx 127.1, so file 1, and dy 88.8, so rank 1, which names square b7.
     */
    private fun handleTap(x: Float, y: Float) {
        val tempBoardBitmap = boardBitmap!!
        val cellWidth = cellWidth(tempBoardBitmap.width)
        val stride = pieceStride(cellWidth)
        val ox = originX(cellWidth)
        val oy = originY(cellWidth)

        // Subtract origin offset
        val dx = x - ox
        val dy = y - oy

        // Calculate tapped cell
        val tappedFile = Math.floor((dx / stride).toDouble()).toInt()
        val tappedRank = Math.floor((dy / stride).toDouble()).toInt()

        if (tappedFile >= boardSize || tappedRank >= boardSize || tappedFile < 0 || tappedRank < 0) return

        startPoint = Point(tappedRank, tappedFile)

        val sqTapped = "" + c[tappedFile] + r[7 - tappedRank]

        // Notify listener
        listener?.onSquareSelected(sqTapped)

        // Highlight the tapped square
        highlightFile =tappedFile
        highlightRank = tappedRank
        invalidate()
    }

    /**
     * Sets the measured height to width minus boardScale(1), since cellWidth(widthPx) is widthPx /
     * widthPx; for a swap board 1080 wide that is 1080 - 160 = 920. The height spec passed to
     * onMeasure is not consulted.
     */
    protected fun updateDimensions() {
        this.widthPx = measuredWidth
        this.heightPx = measuredHeight
        val cellWidth = cellWidth(widthPx)
        cellSize = min(getWidthAccordingly()/boardSize,getHeightAccordingly()/boardSize)
        val height = (getMeasuredWidth() - boardScale(cellWidth)).toInt()

        setMeasuredDimension(getMeasuredWidth(), height)
    }



    /**
     * Needs at least four ids; decodes positions 0 to 3 and stores 0 and 1 in one array and 2 and
     * 3 in the other, which array depending on flipped.
     */
    fun loadPieceSprites(pieceArray: IntArray) {
        val wkSprite = BitmapFactory.decodeResource(resources, pieceArray[0])
        val wpSprite = BitmapFactory.decodeResource(resources, pieceArray[1])
        val bkSprite = BitmapFactory.decodeResource(resources, pieceArray[2])
        val bpSprite = BitmapFactory.decodeResource(resources, pieceArray[3])


        if (flipped) {
            spritesB[0] = bkSprite
            spritesB[1] = bpSprite
            spritesA[0] = wkSprite
            spritesA[1] = wpSprite
        } else {
            spritesB[0] = wkSprite
            spritesB[1] = wpSprite
            spritesA[0] = bkSprite
            spritesA[1] = bpSprite
        }

        invalidate()
    }
    /**
     * Scales the board bitmap to the view width with its aspect kept, then visits all 64 squares
     * top row first, placing each at offset plus index times stride. It ends by sending the
     * listener the LED-marked occupied squares, such as "e2, e4, " with a trailing separator, or
     * an empty string, on every redraw.
     */
    protected fun drawBoard(canvas: Canvas) {
        var bmp = boardBitmap!!
        val cellWidth = cellWidth(bmp.width)

        val boardWidth = (bmp.width * cellWidth)
        val boardHeight = (bmp.height * cellWidth)

         val offX = boardOffsetX(cellWidth)
        val offY = boardOffsetY(cellWidth)
        val stride = pieceStride(cellWidth)

        val movedPieces = java.lang.StringBuilder()
        val fullRect = Rect(0, 0, boardWidth.toInt(), boardHeight.toInt())
        canvas.drawBitmap(boardBitmap!!, null, fullRect, borderPaint)
        for (rank in 0..7) {
            for (file in 0..7) {
                var x = 0f
                var y = 0f

                x = file * stride + offX
                y = rank * stride + offY

                val sq = "" + c[file] + r[7 - rank]
                val marked = isMarked(sq)
                var specialMark = false
                var highlight = false;
                // A marked square shows as an outline only when markHighlights is true, and as the
                // LED overlay plus a report when it is false.
                if (marked) {
                    if (!markHighlights) {
                        specialMark = true
                    } else {
                        highlight = true
                    }
                }
                if ((!markHighlights) && isHighlighted(file, rank)) {
                    highlight = true
                }
                // Errors from the conversion are swallowed, leaving chessboard null so that square
                // draws no piece and the conversion is retried on the next square.
                if (chessboard == null) {
                    try {
                        chessboard = getChessBoardArr()
                    } catch (e: Error) {
                    }
                }
                val boardArr = chessboard
                if (boardArr != null) {
                    // The array must hold at least 64 bytes, or this index throws.
                    val pieceCode = boardArr.get(rank * 8 + file).toInt()
                    drawSquare(
                        canvas,
                        x,
                        y,
                        rank,
                        file,
                        pieceCode,
                        highlight,
                        specialMark,
                        stride,
                        sq,
                        movedPieces
                    )
                }
            }
        }
        listener?.onPositionChanged(movedPieces.toString())
    }

    /**
     * The context argument is unused; this throws if standardPieceIds is null.
     */
    fun setBoardPieceProperties(context: Context?) {
        val pieceSet = SelmeTecBoardView.standardPieceIds!!
        setUpBaord(pieceSet)
    }

    /**
     * Must run before measuring or drawing because it sets boardType; throws if the theme returns
     * no checkers colour ids.
     */
    fun setBoardProperties(context: Context) {
        val colorSets = ThemePrefs.getCheckersColors(context)
         val   defaultDrawable = getBackBoard()
        boardBitmap = BitmapFactory.decodeResource(context.resources, defaultDrawable)
        ledBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.led)
        loadPieceSprites(colorSets!!)
    }

    fun setListener1(listener: BoardListener?) {
        this.listener = listener
    }

    /**
     * Replaces the marked list and the display mode together and redraws; a null list clears all
     * marks.
     */
    fun setMarkedSquares(list: List<String>?, highlight: Boolean) {
        markHighlights = highlight
        markedSquares = list
        invalidate()
    }

    /**
     * Keeps the caller's array by reference, so later changes to it show on the next redraw.
     */
    fun updateBoard(chessboard: ByteArray) {
        this.chessboard = chessboard
        this.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBoard(canvas)

        canvas.save()
    }

    /**
     * Copies the view's measured size into the shadowing fields before updateDimensions, which
     * then replaces the measured height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var size = min(getMeasuredWidth() / 8, getMeasuredHeight() / 8)

        if (getMeasuredHeight() == 0 ) {
            size = getMeasuredWidth() / 8
        }else if( getMeasuredWidth() == 0){
            size = getMeasuredHeight() / 8
        }
        measuredWidth = getMeasuredWidth()
        measuredHeight = getMeasuredHeight()

        updateDimensions()
    }

    /**
     * Only ACTION_DOWN is handled, and only while a listener is set; onTouchDown's result is
     * ignored. Returning false means Android sends no further events of that gesture to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        if(event.action==MotionEvent.ACTION_DOWN){
            listener?.let {
                it.onTouchDown(x, y)
                handleTap(x,y)

            }
        }
        return false
    }

    companion object {
        /**
         * Only its size, 12, is used here, to size pieceBitmaps.
         */
        private val PIECE_IMAGES = intArrayOf(
            R.drawable.awhite_k, R.drawable.awhite_q, R.drawable.awhite_r,
            R.drawable.awhite_b, R.drawable.awhite_n, R.drawable.awhite_p,
            R.drawable.ablack_k, R.drawable.ablack_q, R.drawable.ablack_r,
            R.drawable.ablack_b, R.drawable.ablack_n, R.drawable.ablack_p
        )
    }

    /**
     * Names are lowercase so getBackBoard can compare them with the lowercased board type string.
     */
    enum class BoardType{
        pro,
        swap,
        neo,
        kds,
        gks

    }

    /**
     * Builds a checkers starting grid: rows 0-2 WHITE, 5-7 BLACK, 3-4 EMPTY, with pieces on every
     * second column starting at column 1 on even rows and column 0 on odd rows (row 0 gets columns
     * 1, 3, 5, 7). It then decodes each resource id into pieceBitmaps at the same index.
     */
    fun setUpBaord(pieceArray: IntArray){
        // 1      initialize the board with nulls
        board = Array(boardSize) { arrayOfNulls<CheckersPiece>(boardSize)}
        // 2      set white pieces for the first three rows and black pieces for the last three rows
        var j: Int
        for (i in board) {
            // indexOf compares rows by identity, so it finds this row's own index.
            j = if (board.indexOf(i) % 2 == 0) 1 else 0
            val team = when (board.indexOf(i)) {
                in 0..2 -> CheckersPiece.WHITE
                in 5..7 -> CheckersPiece.BLACK
                else -> CheckersPiece.EMPTY
            }
            while (j < i.size) {
                i[j] = team

                j += 2
            }
        }
        // 3     set all nulls with "empty" type Piece
        fillEmptySquares();
        for (index in pieceArray.indices) {
            pieceBitmaps[index] = BitmapFactory.decodeResource(
                resources, pieceArray[index]
            )
        }
    }
}
