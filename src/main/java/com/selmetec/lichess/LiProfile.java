/*
 * Nested enums whose constant names serve as keys into lichess profile JSON, read with name()
 * rather than as values. Each enum lists the fields of one JSON object, so a renamed constant
 * stops matching its key.
 */
package com.selmetec.lichess;

interface LiProfile {

    public enum Classical {
        games, rating, rd, prog, prov
    }

    public enum Bullet {
        games, rating, rd, prog
    }

    public enum Blitz {
        games, rating, rd, prog
    }
    public enum Rapid {
        games, rating, rd, prog, prov
    }

    /**
     * LichessClient reads the account id with Profile.id.name(), so each constant must be spelled
     * exactly like its JSON field.
     */
    public enum Profile {
        id, username, perfs, createdAt, online, lichessProfile, seenAt, playTime,url, count, followable, following, blocking, followsYou, country, location, firstName, lastName ,uscfRating
    }

    public enum PlayTime {
        total, tv
    }

    /**
     * Each constant names one game mode; the per-mode enums list the fields inside it.
     */
    public enum Perfs {
        chess960, puzzle, racingKings, blitz, kingOfTheHill, bullet, correspondence, classical, rapid
    }

    public enum KingOfTheHill {
        games, rating, rd, prog, prov
    }

    public enum Count {
        all, rated, ai, draw, drawH, loss, lossH, win, winH, bookmark, playing, myimport, me
    }

    public enum Correspondence {
        games, rating, rd, prog, prov
    }
    public enum Chess960 {
        games, rating, rd, prog, prov
    }
    public enum RacingKings {
        games, rating, rd, prog, prov
    }
    public enum Puzzle {
        games, rating, rd, prog, prov
    }

}
