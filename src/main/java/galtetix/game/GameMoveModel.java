package galtetix.game;

import galtetix.move.Move;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The move tree of a game. Each node holds the move that leads to it, its comments and NAGs, and
 * its next moves: the first is the main continuation, the others are variations. Nodes are
 * numbered in the order they were made; the root (number 0) is the start position.
 */
public class GameMoveModel {

    static final class Node {
        final int index;
        final Node parent;
        final Move move;
        final List<Node> children = new ArrayList<>();
        final List<Character> nags = new ArrayList<>();
        String preComment, postComment;

        Node(int index, Node parent, Move move) {
            this.index = index;
            this.parent = parent;
            this.move = move;
        }

        boolean isAttached() {
            Node node = this;
            while (node.parent != null) {
                if (!node.parent.children.contains(node)) {
                    return false;
                }
                node = node.parent;
            }
            return true;
        }
    }

    private final List<Node> nodes = new ArrayList<>();
    String startFen;

    public GameMoveModel() {
        nodes.add(new Node(0, null, null));
    }

    Node root() {
        return nodes.get(0);
    }

    Node node(int index) {
        return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
    }

    Node add(Node parent, Move move) {
        Node node = new Node(nodes.size(), parent, move);
        nodes.add(node);
        parent.children.add(node);
        return node;
    }

    /** Number of moves in the tree. */
    public int getMoveCount() {
        int count = 0;
        for (Node node : nodes) {
            if (node.move != null && node.isAttached()) {
                count++;
            }
        }
        return count;
    }

    /** Prints the tree, one node a line, for debugging. */
    public void printTree(PrintStream out) {
        print(out, root(), 0);
    }

    private void print(PrintStream out, Node node, int depth) {
        for (Node child : node.children) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(child.index).append(' ').append(child.move);
            if (child.preComment != null) sb.append(" pre {").append(child.preComment).append('}');
            if (child.postComment != null) sb.append(" post {").append(child.postComment).append('}');
            if (!child.nags.isEmpty()) sb.append(" nags ").append(child.nags);
            out.println(sb);
            print(out, child, depth + 1);
        }
    }
}
