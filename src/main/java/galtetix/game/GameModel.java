package galtetix.game;

/** What a game holds: its headers and its move tree. Several Game cursors may share one model. */
public class GameModel {

    private final GameHeaderModel headers;
    private final GameMoveModel moves;

    public GameModel() {
        this(new GameHeaderModel(), new GameMoveModel());
    }

    public GameModel(GameHeaderModel headers, GameMoveModel moves) {
        this.headers = headers;
        this.moves = moves;
    }

    /** Headers. */
    public GameHeaderModel getHeaderModel() {
        return headers;
    }

    /** Move tree. */
    public GameMoveModel getMoveModel() {
        return moves;
    }
}
