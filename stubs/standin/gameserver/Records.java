// Stands in for the game's server (SmartFoxServer 2X with the game's extension): leaderboards,
// match history and statistics.
package standin.gameserver;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class Records {

    static class MatchRecord {
        final long date = System.currentTimeMillis();
        int duration;
        final List<Player> players = new ArrayList<>();
    }

    static class Player {
        final Account account;
        long score;
        boolean winner;

        Player(Account account) {
            this.account = account;
        }
    }

    /** One submitted score. */
    private record Score(Account account, String identifier, long score, long time) {
    }

    /** A user's aggregate on a board: the score and when it was reached. */
    private static class Entry {
        final Account account;
        long score;
        long time;

        Entry(Account account, long score, long time) {
            this.account = account;
            this.score = score;
            this.time = time;
        }
    }

    private final GameServer server;
    private final List<MatchRecord> matches = new ArrayList<>();
    private final List<Score> scores = new ArrayList<>();
    private String lastBoard;

    Records(GameServer server) {
        this.server = server;
    }

    /** A game room goes PLAYING: a record with its members, score 0, no winner. */
    void startMatch(List<Account> members) {
        MatchRecord record = new MatchRecord();
        for (Account member : members) {
            record.players.add(new Player(member));
            member.lastMatch = record;
        }
        matches.add(record);
    }

    /** Fills in the reporter's score and winner flag in its last match; counts a win or a loss. */
    void report(Session session, String cmd, ISFSObject params) {
        boolean winner = params.getBool("winner");
        long score = params.getLong("score");
        Account account = session.account;
        MatchRecord record = account.lastMatch;
        if (record != null) {
            for (Player player : record.players) {
                if (player.account == account) {
                    player.score = score;
                    player.winner = winner;
                }
            }
            record.duration = (int) ((System.currentTimeMillis() - record.date) / 1000);
        }
        if (winner) {
            account.wins++;
        } else {
            account.losses++;
        }
        server.ok(session, cmd, params, new SFSObject());
    }

    void getMatchHistory(Session session, String cmd, ISFSObject params) {
        List<ISFSObject> items = new ArrayList<>();
        for (int i = matches.size() - 1; i >= 0; i--) {
            MatchRecord record = matches.get(i);
            if (record.players.stream().anyMatch(player -> player.account == session.account)) {
                ISFSArray players = new SFSArray();
                for (Player player : record.players) {
                    ISFSObject item = new SFSObject();
                    item.putSFSObject("userInfo", player.account.userInfo());
                    item.putLong("score", player.score);
                    item.putBool("winner", player.winner);
                    players.addSFSObject(item);
                }
                ISFSObject item = new SFSObject();
                item.putLong("date", record.date);
                item.putInt("duration", record.duration);
                item.putSFSArray("players", players);
                items.add(item);
            }
        }
        server.ok(session, cmd, params, GameServer.paginated(items, params.getInt("page"), params.getInt("pageSize")));
    }

    void getStatistics(Session session, String cmd, ISFSObject params) {
        ISFSObject result = new SFSObject();
        result.putInt("wins", session.account.wins);
        result.putInt("losses", session.account.losses);
        result.putInt("ties", 0);
        server.ok(session, cmd, params, result);
    }

    void submitScore(Session session, String cmd, ISFSObject params) {
        String identifier = Objects.requireNonNull(params.getUtfString("identifier"));
        scores.add(new Score(session.account, identifier, params.getLong("score"), System.currentTimeMillis()));
        lastBoard = identifier;
        server.ok(session, cmd, params, new SFSObject());
    }

    /** LeaderboardSummary {identifier, title, goal, leaders, gapIndex?, myselfIndex?} of one period. */
    void getSummary(Session session, String cmd, ISFSObject params) {
        String identifier = params.getUtfString("identifier");
        if (identifier == null) {
            identifier = lastBoard != null ? lastBoard : "default";
        }
        int podium = params.getInt("podiumSize");
        int surrounding = params.getInt("surroundingSize");
        int summaryType = params.getInt("summaryType");
        if (summaryType < 0 || summaryType > 2) {
            throw new IllegalArgumentException("summaryType " + summaryType);
        }
        List<Entry> entries = ranking(identifier, summaryType);

        int n = entries.size();
        int me = -1;
        for (int i = 0; i < n; i++) {
            if (entries.get(i).account == session.account) {
                me = i;
            }
        }
        int podiumEnd = Math.min(podium, n) - 1;
        List<Integer> positions = new ArrayList<>();
        Integer gapIndex = null;
        int windowStart = Math.max(0, me - surrounding);
        int windowEnd = Math.min(n - 1, me + surrounding);
        if (me < 0 || windowStart > podium) {
            for (int i = 0; i <= podiumEnd; i++) {
                positions.add(i);
            }
            if (me >= 0) {
                gapIndex = podium;
                for (int i = windowStart; i <= windowEnd; i++) {
                    positions.add(i);
                }
            }
        } else {
            for (int i = 0; i <= Math.max(windowEnd, podiumEnd); i++) {
                positions.add(i);
            }
        }

        ISFSArray leaders = new SFSArray();
        for (int position : positions) {
            Entry entry = entries.get(position);
            int rank = 1;
            while (rank - 1 < position && entries.get(rank - 1).score != entry.score) {
                rank++;
            }
            ISFSObject leader = new SFSObject();
            leader.putSFSObject("userInfo", entry.account.userInfo());
            leader.putLong("score", entry.score);
            leader.putInt("rank", rank);
            leader.putInt("rankPercentage", Math.max(1, Math.min(100, (100 * rank + n - 1) / n)));
            leaders.addSFSObject(leader);
        }
        ISFSObject result = new SFSObject();
        result.putUtfString("identifier", identifier);
        result.putUtfString("title", identifier);
        result.putInt("goal", 1);
        result.putSFSArray("leaders", leaders);
        if (gapIndex != null) {
            result.putInt("gapIndex", gapIndex);
        }
        if (me >= 0) {
            result.putInt("myselfIndex", positions.indexOf(me));
        }
        server.ok(session, cmd, params, result);
    }

    /**
     * Each existing user's aggregate on the board in the period (0 overall, 1 this UTC month, 2
     * this ISO week), best first, ties by the earlier time.
     */
    private List<Entry> ranking(String identifier, int summaryType) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        Map<Account, Entry> byAccount = new LinkedHashMap<>();
        for (Score score : scores) {
            ZonedDateTime time = Instant.ofEpochMilli(score.time()).atZone(ZoneOffset.UTC);
            boolean inPeriod = switch (summaryType) {
                case 1 -> time.getYear() == now.getYear() && time.getMonth() == now.getMonth();
                case 2 -> time.get(IsoFields.WEEK_BASED_YEAR) == now.get(IsoFields.WEEK_BASED_YEAR)
                        && time.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) == now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                default -> true;
            };
            if (!score.identifier().equals(identifier) || !inPeriod
                    || server.accounts.byId.get(score.account().id) != score.account()) {
                continue;
            }
            Entry entry = byAccount.get(score.account());
            if (entry == null) {
                byAccount.put(score.account(), new Entry(score.account(), score.score(), score.time()));
            } else {
                entry.score += score.score();
                entry.time = score.time();
            }
        }
        List<Entry> entries = new ArrayList<>(byAccount.values());
        entries.sort((a, b) -> a.score != b.score ? Long.compare(b.score, a.score) : Long.compare(a.time, b.time));
        return entries;
    }
}
