// Stand-in for FirebaseUI database (not usable here without Firebase Database): the query and parser an adapter shows.
package com.firebase.ui.database;

import com.google.firebase.database.Query;

public class FirebaseRecyclerOptions<T> {
    final Query query;
    final SnapshotParser<T> parser;

    private FirebaseRecyclerOptions(Query query, SnapshotParser<T> parser) {
        this.query = query;
        this.parser = parser;
    }

    /**
     * This builder has no setLifecycleOwner, so an adapter starts and stops listening only when
     * startListening and stopListening are called, whereas FirebaseUI can tie both to a given
     * lifecycle owner.
     */
    public static class Builder<T> {
        private Query query;
        private SnapshotParser<T> parser;

        public Builder<T> setQuery(Query query, SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            return setQuery(query, snapshot -> snapshot.getValue(modelClass));
        }

        public FirebaseRecyclerOptions<T> build() {
            if (query == null) throw new IllegalStateException("Snapshot array must not be null. Call setQuery or setSnapshotArray.");
            return new FirebaseRecyclerOptions<>(query, parser);
        }
    }
}
