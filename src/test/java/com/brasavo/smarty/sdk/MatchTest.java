/*
 * Plays a two-player match through the SDK's game classes. Alice's GameLocalHost runs CardGame
 * with her SmartyLocalPlayer and bob's SmartyRemotePlayer, while bob's SmartyGameRemoteHost drives
 * his own CardPlayer. CardState travels between the two sides as Data built by SERIALIZER. On its
 * turn each CardPlayer adds its card to its score and reports the state; CardGame keeps the
 * mover's state, passes the turn and finishes after two rounds, and a player receiving the
 * finished state leaves. The finish listeners of both hosts fill the finished set, and results,
 * match history, leaderboard and statistics are checked only once both have reported.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasavo.smarty.game.Game;
import com.brasavo.smarty.game.GameLocalHost;
import com.brasavo.smarty.game.GamePlayer;
import com.brasavo.smarty.game.GameState;
import com.brasavo.smarty.game.GameStateSerializer;
import com.brasavo.smarty.game.SmartyGameRemoteHost;
import com.brasavo.smarty.game.SmartyLocalPlayer;
import com.brasavo.smarty.game.SmartyRemotePlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/**
 * A match between the app's player (alice, the starting player and so the host) and bob. The
 * Game, GameState, GamePlayer and GameStateSerializer below stand in for the game's Unity scripts:
 * a card game as small as a turn needs. Each turn the player to move plays a card worth its value;
 * after two rounds the higher score wins; a player quitting before the end loses and ends it.
 */
public class MatchTest extends SmartyTestCase {

    /**
     * Scores are keyed by player id in seat order. quit holds every player who left, while
     * quitters holds only a player who left before the end.
     */
    static class CardState implements GameState {
        final List<Integer> players;
        /**
         * Insertion order follows players, which gameStateToData relies on when it writes the
         * score values without their keys.
         */
        final Map<Integer, Long> scores = new LinkedHashMap<>();
        final Set<Integer> quit = new HashSet<>();
        final Set<Integer> quitters = new HashSet<>();
        /**
         * Index into players, not a player id.
         */
        int turn;
        /**
         * Total turns played by all players, which decides when the game finishes.
         */
        int moves;
        boolean finished;

        CardState(List<Integer> players) {
            this.players = players;
            players.forEach(id -> scores.put(id, 0L));
        }

        @Override public boolean isFinished() { return finished; }
        @Override public boolean hasPlayerQuit(int playerId) { return quit.contains(playerId); }
        @Override public boolean isPlayerQuitter(int playerId) { return quitters.contains(playerId); }
        @Override public long getPlayerScore(int playerId) { return scores.get(playerId); }
        @Override public String getLeaderboardIdentifier() { return "points"; }

        @Override
        public void playerQuit(int playerId) {
            quit.add(playerId);
            // Only a quit before the end makes a quitter and ends the game; a quit after the end
            // just records the leaving.
            if (!finished) {
                quitters.add(playerId);
                finished = true;
            }
        }

        @Override
        public boolean isPlayerWinner(int playerId) {
            long best = scores.values().stream().mapToLong(Long::longValue).max().orElse(0);
            // A winner is a player in a finished game who did not quit early and either beat an
            // early quitter or holds the top score. For example, with 20 to 10 and no quitters the
            // player with 20 wins, and equal top scores both win.
            return finished && !quitters.contains(playerId) && (!quitters.isEmpty() || scores.get(playerId) == best);
        }

        @Override
        public CardState copy() {
            // A round trip through the serializer gives a copy that shares no map or set with the
            // original.
            return (CardState) SERIALIZER.gameStateFromData(SERIALIZER.gameStateToData(this));
        }
    }

    static final GameStateSerializer SERIALIZER = new GameStateSerializer() {
        @Override
        public Data gameStateToData(GameState gameState) {
            CardState state = (CardState) gameState;
            Data data = new Data();
            // Players and scores are written as parallel arrays, so the i-th score belongs to the
            // i-th player.
            data.putIntArray("players", state.players);
            data.putLongArray("scores", state.scores.values());
            data.putIntArray("quit", state.quit);
            data.putIntArray("quitters", state.quitters);
            data.putInt("turn", state.turn);
            data.putInt("moves", state.moves);
            data.putBool("finished", state.finished);
            return data;
        }

        @Override
        public GameState gameStateFromData(Data data) {
            CardState state = new CardState(new ArrayList<>(data.getIntArray("players")));
            List<Long> scores = new ArrayList<>(data.getLongArray("scores"));
            for (int i = 0; i < scores.size(); i++) {
                // The constructor has already put a zero score for each player in order; put
                // overwrites those zeros by index and keeps the seat order.
                state.scores.put(state.players.get(i), scores.get(i));
            }
            state.quit.addAll(data.getIntArray("quit"));
            state.quitters.addAll(data.getIntArray("quitters"));
            state.turn = data.getInt("turn");
            state.moves = data.getInt("moves");
            state.finished = data.getBool("finished");
            return state;
        }
    };

    /** The host's rules: the mover's state counts, the turn passes, two rounds make a game. */
    static class CardGame implements Game {
        CardState state;

        CardGame(CardState state) {
            this.state = state;
        }

        @Override public GameState getGameState() { return state; }
        @Override public boolean isFinished() { return state.finished; }
        @Override public void playerQuit(int playerId) { state.playerQuit(playerId); }

        @Override
        public GameState processPlayersGameStates(List<GameState> playersGameStates) {
            // Only the mover's state counts. The list is indexed by turn, which works because the
            // host's player list is in seat order; the copy keeps the player's object apart from
            // the host's state.
            state = ((CardState) playersGameStates.get(state.turn)).copy();
            // With two players the turn goes 0, 1, 0, 1.
            state.turn = (state.turn + 1) % state.players.size();
            // The pre-increment counts this move, so with two players the fourth move finishes the
            // game.
            state.finished = ++state.moves == 2 * state.players.size();
            return state;
        }
    }

    /**
     * A player's side: plays its card on its turn, acknowledges other states, leaves at the end.
     * On the turn given it only waits, as a player about to quit would.
     */
    static class CardPlayer implements GamePlayer {
        final int id;
        final long card;
        /**
         * Integer.MAX_VALUE never matches turnsPlayed, so a player given it never stalls.
         */
        final int quittingTurn;
        Listener listener;
        /**
         * The latest state seen; quit() changes it and the tests read results from it.
         */
        CardState last;
        int turnsPlayed;

        CardPlayer(int id, long card, int quittingTurn) {
            this.id = id;
            this.card = card;
            this.quittingTurn = quittingTurn;
        }

        @Override public int getId() { return id; }
        @Override public void setListener(Listener listener) { this.listener = listener; }

        @Override
        public void processGameState(GameState gameState) {
            CardState state = (CardState) gameState;
            last = state;
            // A player who has left ignores any further states.
            if (state.hasPlayerQuit(id)) {
                return;
            }
            if (state.finished) {
                // Leaving after the end puts the player only in quit, not in quitters, so its
                // result stands.
                state.playerQuit(id);
            } else if (state.players.get(state.turn) == id) {
                // On this turn the player neither plays nor reports, which leaves the match
                // waiting until quit() is called.
                if (turnsPlayed == quittingTurn) {
                    return;
                }
                // Adds the card to the running score: a card of 10 played twice gives 20.
                state.scores.merge(id, card, Long::sum);
                turnsPlayed++;
            }
            // Also reports states from other players' turns, which acknowledges them.
            listener.onGamePlayerStateChange(this, state);
        }

        void quit() {
            // last is not finished yet, so this quit makes the player a quitter and ends the game.
            last.playerQuit(id);
            listener.onGamePlayerStateChange(this, last);
        }
    }

    private Smarty alice;
    private Smarty bob;
    /** A set: a state arriving after the end makes GameLocalHost report its finish again. */
    private final Set<String> finished = new HashSet<>();

    /** Both players matched as the matchmaking screen does it (job 9). */
    @Before
    public void matchTwoPlayers() {
        alice = startSmarty();
        bob = startOtherPlayer("bob");
        alice.getGameManager().createAndJoinLobby(new GameSettings(2));
        waitUntil("lobby", () -> alice.getGameManager().getState() == GameManager.State.LOBBY);
        LobbyRoom lobby = alice.getGameManager().getLobbyRoom();
        bob.getGameManager().joinLobby(lobby.getId(), alice.getGameManager().getLobbyRoomPassword());
        waitUntil("bob in the lobby", () -> lobby.getJoinedUsers().size() == 2);
        // Automatching a full lobby of two leads both clients into a game room; the wait lasts
        // until both rooms are PLAYING.
        alice.getGameManager().startAutomatching();
        waitUntil("playing", () -> playing(alice) && playing(bob));
    }

    private static boolean playing(Smarty smarty) {
        GameRoom room = smarty.getGameManager().getGameRoom();
        // The game room is null until automatching has produced one.
        return room != null && room.getState() == GameRoom.State.PLAYING;
    }

    /** alice hosts with her local player and bob's remote one; bob joins through the remote host. */
    private void start(CardPlayer alicePlayer, CardPlayer bobPlayer) {
        GameRoom room = alice.getGameManager().getGameRoom();
        assertTrue(room.isMeStarts());
        List<Integer> seats = List.of(alicePlayer.id, bobPlayer.id);
        // The host's player list follows the seat order, which CardGame's indexing by turn relies
        // on.
        GameLocalHost host = new GameLocalHost(new CardGame(new CardState(seats)), List.of(
                new SmartyLocalPlayer(alice, room, alicePlayer),
                new SmartyRemotePlayer(alice, room, bobPlayer.id, SERIALIZER)));
        host.setOnFinishListener(h -> finished.add("alice's host"));
        // Bob's side starts from its own fresh CardState with the same seats.
        SmartyGameRemoteHost remoteHost = new SmartyGameRemoteHost(bob, bob.getGameManager().getGameRoom(), bobPlayer,
                new CardState(seats), SERIALIZER);
        remoteHost.setOnFinishListener(h -> finished.add("bob's remote host"));
        remoteHost.start();
        host.start();
    }

    private void waitUntilFinished() {
        waitUntil("both finished", () -> finished.size() == 2);
        // Once both hosts have finished, neither client's game room is still PLAYING.
        assertFalse(playing(alice) || playing(bob));
    }

    @Test
    public void matchIsPlayedToTheEndAndScoresAndResultsAreReported() {
        CardPlayer alicePlayer = new CardPlayer(alice.getMySelf().getId(), 10, Integer.MAX_VALUE);
        CardPlayer bobPlayer = new CardPlayer(bob.getMySelf().getId(), 5, Integer.MAX_VALUE);
        start(alicePlayer, bobPlayer);
        waitUntilFinished();

        assertEquals(2, alicePlayer.turnsPlayed);
        assertEquals(2, bobPlayer.turnsPlayed);
        // Two turns each: alice 10 + 10 = 20 and bob 5 + 5 = 10; Map equality ignores the order of
        // entries.
        assertEquals(Map.of(alicePlayer.id, 20L, bobPlayer.id, 10L), bobPlayer.last.scores);
        assertTrue(alicePlayer.last.isPlayerWinner(alicePlayer.id));

        List<MatchPlayer> players = done(alice.getMatchHistoryManager().getMatchHistory(0, 10))
                .getContent().get(0).getPlayers();
        // Sorted, so the check does not depend on the order in which the history lists its
        // players.
        assertEquals(List.of("player1 20 true", "player2 10 false"), players.stream()
                .map(p -> p.getUserInfo().getName() + " " + p.getScore() + " " + p.getWinner()).sorted().toList());
        // The leaderboard is the one CardState names, and its leaders come back in descending
        // order, 20 then 10.
        assertEquals(List.of(20L, 10L), done(alice.getLeaderboardManager().getLeaderboardSummary(
                "points", 3, 3, LeaderboardSummaryType.OVERALL, "en")).getLeaders().stream().map(Leader::getScore).toList());
    }

    @Test
    public void playersLeftBeforeTheFirstStateStopListening() {
        GameRoom room = alice.getGameManager().getGameRoom();
        // The host is never started, so these players get no state at all before they are left.
        SmartyLocalPlayer local = new SmartyLocalPlayer(alice, room, new CardPlayer(alice.getMySelf().getId(), 10, 0));
        SmartyRemotePlayer remote = new SmartyRemotePlayer(alice, room, bob.getMySelf().getId(), SERIALIZER);

        bob.getGameManager().cancel();
        // Bob leaving the room makes the remote player stop listening to it.
        waitUntil("bob's exit heard", () -> !room.containsUserListener(remote));
        server.dropConnections();
        // Alice losing her connection makes her local player stop listening as well.
        waitUntil("alice's lost connection heard", () -> !room.containsUserListener(local));
    }

    @Test
    public void hostQuittingEndsTheMatchAndTheOtherPlayerWins() {
        // A quitting turn of 1 lets alice play her first turn and stall on her second.
        CardPlayer alicePlayer = new CardPlayer(alice.getMySelf().getId(), 10, 1);
        CardPlayer bobPlayer = new CardPlayer(bob.getMySelf().getId(), 5, Integer.MAX_VALUE);
        start(alicePlayer, bobPlayer);
        // Two moves mean alice and bob have each played once and alice, on her second turn, is
        // waiting.
        waitUntil("alice's second turn", () -> alicePlayer.last != null && alicePlayer.last.moves == 2);
        alicePlayer.quit();
        waitUntilFinished();

        assertTrue(bobPlayer.last.isPlayerQuitter(alicePlayer.id));
        assertTrue(bobPlayer.last.isPlayerWinner(bobPlayer.id));
        // The early quit gives bob a win in his own statistics.
        assertEquals(Integer.valueOf(1), done(bob.getStatisticsManager().getMyStatistics()).getWins());
    }
}
