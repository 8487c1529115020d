import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Static helper that loads, looks up, and plays sound tracks / music files.
 *
 * NOTES:
 * - Loads sound/music files from resources and plays them through MMAPI players.
 * - Tracks are addressed by index; the slot at Game.db holds the music.
 * - When threaded, track requests are started from a low-priority worker thread.
 */
public final class SoundManager implements Runnable {
    // configuration flags
    static boolean lazyLoad = true;

    static Random random = new Random();
    static boolean running = true;
    static boolean wavValid = false;
    // track whose next start uses singleLoops, and the music slot holding a selected variant
    static int singleTrack = -1, selectedTrack = -1;
    // track the worker prepares once nothing is playing
    static int pendingTrack = -1;
    static String basePath = "/mm";
    static int lp = -1, mainLoops = 3, lt = 100, singleLoops = 1;
    static int[] reservedTracks = null;
    static boolean forced = false, allowPreempt = true;

    static int[] variantCounts = null;
    static String variantSuffix = "v";
    static int variantRange = 8;

    // player handles for each track (plus one for the music slot)
    static Player[] players;
    // wanted track name for each index (lazy-load friendly)
    static String[] trackNames = null, loadedNames;
    // packed suffix appended to names without an extension
    static int[] defaultSuffix = new int[] { 778922340, };

    static boolean deallocateIdle = false; // whether the worker deallocates the last track once stopped (lazy load)
    static boolean ce = true; // whether to close player on stop

    static boolean initialized = false;

    static int trackcount = -1;

    static SoundManager instance;
    static Thread worker;

    static int reqt = -1, curt = -1;

    static String pr = "", prf = "";

    static int dvb = 6;
    static boolean useDefaultDb = true;
    static long vibEnd = 0L;

    static int volume = 100;
    static boolean useVariants = true;
    static boolean threaded = true;

    /**
     * Constructor.
     *
     * - Sets Game.db to dvb when useDefaultDb is true.
     */
    public SoundManager() {
        if (useDefaultDb)
            Game.db = dvb;
    }

    /**
     * Private constructor used by the static attach() method.
     *
     * - Sets Game.db to dvb when useDefaultDb is true.
     */
    private SoundManager(Game game) {
        if (useDefaultDb)
            Game.db = dvb;
    }

    /**
     * Helper: null-safe string equality check.
     *
     * - returns true if both strings are null or both non-null and equal.
     */
    private static boolean  sameString(String name,
                              String other) {
        // Two nulls count as equal, so a null prefix that was never set does not trigger a reload.
        if (name == null || other == null)
            return name == null && other == null;
        // Compares character by character; a length mismatch ends the check early.
        if (name.length() != other.length())
            return false;
        for (int i = 0; i < name.length(); i++)
            if (name.charAt(i) != other.charAt(i))
                return false;
        return true;
    }

    /**
     * Load an audio file into the internal players[] table.
     *
     * NOTES:
     * - Finds available resource extensions (mp3, wav, amr, mid) and creates a Player.
     * - Retries a few times when creating the player fails (best-effort).
     */
    private static void loadPlayer(String name,
                                   int index) {
        // prepend the prefix to every track except the music slot
        if (pr != null && index != Game.db)
            name = new StringBuffer().append(pr).append(name).toString();
        // Stays true only while no player has been created, so the loop below retries creation up
        // to four times.
        boolean retry = true;
        String midiType = "audio/midi";
        // Adds a leading '/' and the packed default suffix when the name has no extension.
        name = normalizePath(name);
        // forget the existing player at that index
        players[index] = null;
        InputStream d = null;
        try {
            // Swaps the last four characters for ".mp3", so any four-character extension such as
            // ".mid" becomes ".mp3"; names shorter than four characters keep their name and fall
            // through.
            name = new StringBuffer().append(name.substring(0, name.length() - 4)).append(".mp3").toString();
        }
        catch (Exception _ex) {
        }
        int retries = 0;
        // attempt to open .mp3, .wav, .amr in sequence
        try {
            try {
                // Checks the size first so that an empty resource is not opened as a stream.
                if (resourceLength(name)>0)
                    d = instance.getClass().getResourceAsStream(name);
            }
            catch (Exception _ex) {
            }
            try {
                // Each fallback overwrites name, so the final name matches the file actually
                // found; a later step is skipped once a stream is open.
                if (d == null && !name.endsWith(".mp3") && resourceLength(name = new StringBuffer().append(name.substring(0, name.length() - 4)).append(".mp3").toString())>0)
                    d = instance.getClass().getResourceAsStream(name);
            }
            catch (Exception _ex) {
            }
            try {
                if (d == null && !name.endsWith(".wav") && resourceLength(name = new StringBuffer().append(name.substring(0, name.length() - 4)).append(".wav").toString())>0)
                    d = instance.getClass().getResourceAsStream(name);
            }
            catch (Exception _ex) {
            }
            try {
                if (d == null && !name.endsWith(".amr") && resourceLength(name = new StringBuffer().append(name.substring(0, name.length() - 4)).append(".amr").toString())>0)
                    d = instance.getClass().getResourceAsStream(name);
            }
            catch (Exception _ex) {
            }
        }
        catch (OutOfMemoryError e) {
        }
        // Retries while retry stays true and retries stays at three or less, giving at most four
        // attempts.
        do {
            retries++;
            try {
                try {
                    // last fallback: .mid
                    if (d == null && !name.endsWith(".mid")) {
                        // Cleared before the .mid lookup, so a missing .mid ends the loop after
                        // this attempt.
                        retry = false;
                        if (resourceLength(name = new StringBuffer().append(name.substring(0, name.length() - 4)).append(".mid").toString())>0)
                            d = instance.getClass().getResourceAsStream(name);
                    }
                }
                catch (Exception _ex) {
                }
                try {
                    // create the player from the stream using best-guess MIME
                    String mimeType = midiType;
                    // The MIME type comes from the final extension, and unknown extensions fall
                    // back to MIDI.
                    if (name.endsWith(".amr"))
                        mimeType = "audio/amr";
                    if (name.endsWith(".wav")) {
                        // The "audio/x-wav" type is used only when detectWavSupport found it in
                        // the supported list.
                        if (wavValid)
                            mimeType = "audio/x-wav";
                        else
                            mimeType = "audio/wav";
                    }
                    if (name.endsWith(".mp3"))
                        mimeType = "audio/mpeg";
                    // If the stream is null this throws; the catch then leaves the slot empty for
                    // this attempt.
                    Player player = Manager.createPlayer(d, mimeType);
                    // store player and filename metadata
                    if (players[index] != null)
                        closePlayer(index);
                    players[index] = player;
                    loadedNames[index] = name;
                    players[index].realize();
                    // prefetch now only if not lazy-loading
                    if (!lazyLoad)
                        players[index].prefetch();
                    retry = false;
                }
                catch (Exception _ex) {
                    // A failed creation closes and drops the stream, so the next attempt only
                    // tries the .mid fallback.
                    try {
                        d.close();
                    }
                    catch (Exception _closeEx) {
                    }
                    d = null;
                }
            }
            catch (OutOfMemoryError e) {
            }
        } while (retry && retries <= 3);
    }

    /**
     * Load a specific track (by index) unless a non-closed player already exists.
     *
     * - Builds base name using trackNames or default pattern.
     * - If variants are enabled, discovers how many variants exist and wraps the variant index.
     */
    private static void loadTrack(int index,
                                  int variant) {
        // Setting up here lets callers request tracks before initialize() is called explicitly.
        if (!initialized)
            initialize();
        if (useDefaultDb)
            Game.db = dvb;
        // The table holds Game.db + 1 slots; the last one, index Game.db, is the music slot.
        if (players == null)
            players = new Player[Game.db + 1];
        // A loaded player that is not closed is reused without reloading.
        if (players[index] != null)
            if (players[index].getState() != Player.CLOSED)
                return;
        // Default names are "/<index>.mp3" for tracks and "/mm.mid" for the music slot; trackNames
        // takes precedence when it covers the index.
        String nm = new StringBuffer().append("/").append(index).append(".mp3").toString();
        if (index == Game.db)
            nm = "/mm.mid";
        if (trackNames != null && index < trackNames.length)
            nm = trackNames[index];
        int n = 0;
        // handle variants (base name + variantSuffix + number)
        if (useVariants && (n = cachedVariantCount(new StringBuffer().append(stripExtension(nm)).append(variantSuffix).toString(), index)) > 0) {
            // Wraps variant into the range 0..n-1; for example, variant 10 with n 3 becomes 1.
            while (variant >= n)
                variant -= n;
            // Builds the variant name as base + variantSuffix + number, such as "/3v1" for track
            // 3, variant 1; normalizePath then adds the default suffix.
            nm = normalizePath(new StringBuffer().append(stripExtension(nm)).append(variantSuffix).append(variant).toString());
        }
        loadPlayer(nm, index);
    }

    private static void playRandomVariant(int i) {
        // Picks a variant from 0 to variantRange-1; loadTrack wraps it again against the real
        // variant count.
        loadTrack(i, Math.abs(random.nextInt() % variantRange));
    }

    /**
     * Initialize the SoundManager, start the background worker thread if threaded=true.
     *
     * - Ensures attach() is called if no instance exists.
     * - Detects WAV support.
     */
    public static void initialize() {
        // Set first so that nested calls through attach and fillPlayers do not re-enter
        // initialize.
        initialized = true;
        // ensure there is an instance (tries to attach to the application instance)
        if (instance == null)
            attach(NET_Lizard.game);
        // enforce the default Game.db
        if (instance == null)
            ensureDbDefault();
        detectWavSupport();
        // Fills players before the worker starts, so run() finds the table already present.
        if (players == null)
            fillPlayers();
        if (threaded) {
            running = true;
            // create worker thread if needed
            if (worker == null) {
                // The worker reads the static fields, so one thread serves every request.
                worker = new Thread(instance);
                worker.start();
            }
            // Kept at minimum priority so polling audio does not slow the game thread.
            if (worker.getPriority() != Thread.MIN_PRIORITY)
                worker.setPriority(Thread.MIN_PRIORITY);
        }
    }

    /**
     * Load every track that has no player yet, each with a random variant.
     *
     * - Indexes beyond trackNames are skipped unless they are at or past Game.db.
     */
    private static void fillPlayers() {
        if (players == null)
            players = new Player[Game.db + 1];
        if (loadedNames == null)
            loadedNames = new String[Game.db + 1];
        // load each track if not already loaded
        for (int c = 0; c < players.length; c++) {
            // Loads an index only when trackNames lists it or it is the music slot; once
            // trackNames is set, indexes past its length are left empty.
            if ((trackNames == null || c < trackNames.length || c >= Game.db) && players[c] == null)
                playRandomVariant(c);
        }
        // Records which prefix the players were built with, so playInternal can detect a later
        // change.
        prf = pr;
    }

    private static int cachedVariantCount(String name,
                                          int index) {
        // strip extension and cache number of variants for this index if known
        name = stripExtension(name);
        if (variantCounts == null) {
            // Sized to the player table; -1 marks a count that has not been discovered yet.
            variantCounts = new int[Game.db + 1];
            for (int c = 0; c < variantCounts.length; c++)
                variantCounts[c] = -1;
        }
        // The count is computed once and cached per index, so files added later are not seen for
        // that index.
        return variantCounts[index] = countVariants(name, variantCounts[index]);
    }

    /**
     * Normalize resource paths: ensure leading '/' and append the default suffix when no extension.
     */
    private static String normalizePath(String name) {
        try {
            if (name.length() > 0) {
                if (name.charAt(0) != '/')
                    name = new StringBuffer().append('/').append(name).toString();
            }
            else
                name = new StringBuffer().append('/').append(name).toString();
            boolean noDot = true;
            // Any dot anywhere, including in a directory part, counts as an extension.
            for (int c = 0; c < name.length(); c++)
                if (name.charAt(c) == '.')
                    noDot = false;
            if (noDot)
                name = new StringBuffer().append(name).append(formatKey(defaultSuffix)).toString();
            return name;
        }
        catch (Exception _ex) {
            return name;
        }
    }

    // strip extension from a filename (return base name)
    private static String stripExtension(String name) {
        try {
            boolean noDot = true;
            int dotPos = 0;
            for (int c = 0; c < name.length(); c++) {
                // Keeps the last dot, so only the final extension is removed.
                if (name.charAt(c) != '.')
                    continue;
                noDot = false;
                dotPos = c;
            }

            if (noDot)
                return name;
            return name.substring(0, dotPos);
        }
        catch (Exception _ex) {
            return name;
        }
    }

    // helper to check if a resource exists, returns length on success, -1 on failure
    private static int resourceLength(String path) {
        path = normalizePath(path);
        InputStream resourceStream;
        int dlength = -1, b = 0;
        try {
            // Reads the whole stream one byte at a time to measure it, which costs one full read
            // for each existence check.
            if ((resourceStream = instance.getClass().getResourceAsStream(path)) == null)
                return -1;
            while (b != -1) {
                b = resourceStream.read();
                // Starts at -1 so that the final read returning -1 is not counted; an empty
                // resource yields 0.
                dlength++;
            }
            resourceStream.close();
            return dlength;
        }
        catch (Exception _ex) {
            return -1;
        }
    }

    /**
     * Unpack characters stored four per int (high byte first), stopping at a zero byte.
     */
    private static String formatKey(int codedkey[]) {
        String X = new String();
        for (int c = 0; c < codedkey.length; c++) {
            long thisByte = codedkey[c];
            // Brings a negative int into the unsigned 32-bit range before the bytes are masked
            // out.
            if (thisByte < 0L)
                thisByte += 0x100000000L;
            // The high byte is always appended, even when it is zero; only the lower three bytes
            // end the string early.
            X = new StringBuffer().append(X).append((char)((thisByte & 0xff000000L) >> 24)).toString();
            byte A = (byte)((thisByte & 0xff0000L) >> 16);
            if (A == 0)
                return X;
            X = new StringBuffer().append(X).append((char)A).toString();
            A = (byte)((thisByte & 0xff00L) >> 8);
            if (A == 0)
                return X;
            X = new StringBuffer().append(X).append((char)A).toString();
            A = (byte)(thisByte & 0xffL);

            if (A == 0)
                return X;
            X = new StringBuffer().append(X).append((char)A).toString();
        }
        return X;
    }

    /**
     * Refresh trackcount from the basePath variant count.
     */
    private static final int refreshTrackCount() {
        trackcount = countVariants(basePath, trackcount);
        return trackcount;
    }

    /**
     * Count how many variant files exist with the given base name (.mid, .amr, .mp3 or .wav).
     *
     * NOTES:
     * - A non-negative count is an already known count and is returned unchanged.
     */
    private static int countVariants(String name,
                                     int count) {
        name = stripExtension(name);
        // Negative means unknown; a known count is returned without touching resources.
        if (count < 0) {
            count = 0;
            // loop while a variant exists in .mid, .amr, .mp3 or .wav form
            while (Resources.loader.resourceSize(new StringBuffer().append(name).append(count).append(".mid").toString()) > 0
                    || Resources.loader.resourceSize(new StringBuffer().append(name).append(count).append(".amr").toString()) > 0
                    || Resources.loader.resourceSize(new StringBuffer().append(name).append(count).append(".mp3").toString()) > 0
                    || Resources.loader.resourceSize(new StringBuffer().append(name).append(count).append(".wav").toString()) > 0)
                count++;
            return count;
        }
        return count;
    }

    /**
     * Select a specific music variant by index (wrapped within the number of variants)
     * and play it in the music slot. All playing tracks are stopped first.
     *
     * NOTES:
     * - returns the loaded name for the music slot (Game.db).
     */
    final static String selectTrack(int variant) {
        if (players == null)
            initialize();
        refreshTrackCount();
        // normalize and wrap track index
        if (variant < 0)
            variant = 0;
        // Everything is stopped before the music slot is replaced, so no other track keeps playing
        // over it.
        stopAllTracks();
        int musicSlot = Game.db;
        // With no basePath variants, the current music slot player is simply restarted.
        if (trackcount > 0) {
            while (variant >= trackcount)
                variant -= trackcount;
            // load that variant into the music slot
            closePlayer(musicSlot);
            String mn = new StringBuffer().append(basePath).append(variant).append(".mid").toString();
            loadPlayer(mn, musicSlot);
            // Marks the slot so its next start uses lt loops, and so getTrackName reloads a random
            // variant before playing it.
            selectedTrack = musicSlot;
        }
        // start playing the music slot
        playTrackNow(Game.db);
        return loadedNames[musicSlot];
    }

    /**
     * Worker thread method: picks up requested tracks and prepares the pending one when idle.
     */
    public final void run() {
        // Also covers a worker started before any player table exists.
        if (players == null)
            fillPlayers();
        int l = -1;
        while (running) {
            // prepare (without starting) the pending track once nothing is playing
            if (pendingTrack >= 0)
                if (l >= 0 && l != pendingTrack)
                    if (!isPlaying()) {
                        // Prepares without starting, so the pending track is ready to play later
                        // with less delay.
                        playInternal(pendingTrack, false);
                        curt = l = pendingTrack;
                    }
            // with lazy loading, deallocate the last track once it has stopped
            if (lazyLoad && deallocateIdle) {
                // Deallocation is skipped while a track is pending, since the pending one would
                // need its resources again.
                if (pendingTrack < 0)
                    if (l >= 0)
                        if (!isPlaying()) {
                            deallocateTrack(l);
                            l = -1;
                        }
            }
            // tiny yield
            try {
                // The two sleeps add up to about 20 ms per pass, which sets how fast requests are
                // picked up.
                Thread.sleep(3L);
            }
            catch (Exception _ex) {
            }
            // if someone asked to play a track index, handle that request
            if (reqt >= 0) {
                l = reqt;
                // Cleared before playing, so a request made meanwhile is kept for the next pass.
                reqt = -1;
                // Played on this thread, so the caller of getTrackName does not wait for loading.
                playTrackNow(l);
            }
            // yield further
            try {
                Thread.sleep(17L);
            }
            catch (Exception _ex) {
            }
        }
    }

    // apply the current volume to the playing player
    public final static void applyVolume() {
        // Only the current track receives the new level; other players get it when they next
        // start.
        if (isPlaying())
            try {
                ((VolumeControl)players[curt].getControl("VolumeControl")).setLevel(volume);
            }
            catch (Exception _ex) {
            }
    }

    /**
     * Public: request that a specific track be played; returns its loaded file name.
     */
    static public final String getTrackName(int index) {
        if (!initialized)
            initialize();
        if (players == null)
            initialize();
        // if this slot holds a selected music variant, reload a random variant first
        if (index == selectedTrack) {
            closePlayer(index);
            playRandomVariant(index);
            selectedTrack = -1;
        }
        // In threaded mode the request is just queued, so the returned name may belong to the
        // player that was loaded before the worker runs.
        if (threaded)
            reqt = index;
        else
            playTrackNow(index);
        return loadedNames[index];
    }

    /**
     * Play a track right now on the calling thread.
     */
    private static final void playTrackNow(int index) {
        if (!initialized)
            initialize();
        if (players == null)
            initialize();
        playInternal(index, true);
    }

    // close and free a player at a given index (MMAPI Player.close)
    private static void closePlayer(int i) {
        try {
            // Stopped first so that close does not act on a running player.
            if (players[i].getState() == Player.STARTED)
                players[i].stop();
            players[i].close();
        }
        catch (Exception _ex) {
        }
        // Cleared even if close threw, so the slot is always reloaded on next use.
        players[i] = null;
    }

    /**
     * Stop all music and shut down the worker thread.
     */
    public static void stopAll() {
        reqt = -1;
        pendingTrack = -1;
        // signal worker to stop
        if (threaded) {
            // The worker leaves its loop on its next check; waiting for it to end, however long its
            // pass takes, keeps a later initialize from leaving it running beside a new worker.
            running = false;
            try {
                worker.join();
            }
            catch (Exception _ex) {
            }
            // Clearing the thread lets a later initialize start a fresh worker.
            worker = null;
        }
        // free/close player resources
        if (players != null)
            try {
                for (int i = 0; i < players.length; i++)
                    closePlayer(i);
            }
            catch (Exception _ex) {
            }
        // A later request rebuilds the table through initialize.
        players = null;
    }

    // deallocate a player's resources (MMAPI Player.deallocate)
    private static void deallocateTrack(int i) {
        try {
            if (players[i] != null)
                if (players[i].getState() == Player.PREFETCHED)
                    players[i].deallocate();
        }
        catch (Exception _ex) {
        }
    }

    /**
     * Ensure the given track index is loaded and prepared (prefetched) before play.
     *
     * - a missing or closed player is reloaded using a random variant.
     */
    private static void prepareTrack(int index) {
        try {
            // if not loaded, try to load random variant
            if (players[index] == null)
                playRandomVariant(index);
            if (players[index] != null) {
                // recover if player is closed
                if (players[index].getState() == Player.CLOSED)
                    playRandomVariant(index);
                // Moves the player one state at a time to PREFETCHED so that start() begins with
                // little delay.
                if (players[index].getState() == Player.UNREALIZED)
                    players[index].realize();
                if (players[index].getState() == Player.REALIZED)
                    players[index].prefetch();
            }
        }
        catch (Exception _ex) {
        }
    }

    /**
     * Internal play implementation, with preemption logic and safe fallbacks.
     *
     * NOTES:
     * - a track with a lower index than the playing one does not interrupt it,
     *   unless the playing track is listed in reservedTracks or is the music slot.
     * - with lazy load enabled, the previously current track is deallocated first.
     */
    private static final void playInternal(int index,
                                           boolean play) {
        if (!initialized)
            initialize();
        // if prefix changed, stop and reload the players with the new prefix
        if (!sameString(pr, prf)) {
            try {
                stopAllTracks();
                // Stops below Game.db, so the music slot keeps its player across prefix changes.
                for (int i = 0; i < Game.db; i++)
                    closePlayer(i);
                fillPlayers();
            }
            catch (Exception _ex) {
            }
            prf = pr;
        }
        // if forced or ce==true, don't restart the same track while it is playing
        if (forced || ce)
            if (isPlaying())
                if (index == curt)
                    return;
        // preemption of lower tracks: only a reserved track may be interrupted by one
        if (allowPreempt)
            if (isPlaying() && index < curt) {
                if (curt != Game.db) {
                    boolean keepCurrent = true;
                    if (reservedTracks != null)
                        for (int c = 0; c < reservedTracks.length; c++)
                            if (reservedTracks[c] == curt)
                                keepCurrent = false;
                    if (keepCurrent) // return - don't play lower priority
                        return;
                }
            }
        // stop everything before starting a new track
        stopAllTracks();
        // when lazy loading, deallocate the player for the track we're "ejecting" if different
        if (lazyLoad)
            if (index != curt)
                deallocateTrack(curt);
        // make sure track is loaded/prepared
        prepareTrack(index);
        // position at start/beginning
        try {
            // Errors here are ignored, so playback continues from wherever the player stands.
            players[index].setMediaTime(-1L);
        }
        catch (Exception _ex) {
        }
        // set loop count: music slot, looped tracks and one-off single track
        if (play)
            try {
                // Default is one play; the music slot uses mainLoops, while looped or selected
                // tracks use lt.
                int loops = 1;
                if (index == Game.db)
                    loops = mainLoops;
                if (index == lp || index == selectedTrack)
                    loops = lt;
                if (index == singleTrack)
                {
                    loops = singleLoops;
                    // singleTrack is one-shot; clearing it makes the next start use the normal
                    // loop count.
                    singleTrack = -1;
                }
                players[index].setLoopCount(loops);
            }
            catch (Exception _ex) {
            }
        // ensure the player has the right volume before starting
        try {
            ((VolumeControl)players[index].getControl("VolumeControl")).setLevel(volume);
        }
        catch (Exception _ex) {
        }
        // start playing (if asked)
        try {
            if (play)
                players[index].start();
            // Becomes current even when only prepared, so isPlaying and preemption refer to this
            // index.
            curt = index;
        }
        catch (Exception _ex) {
        }
    }

    private static void ensureDbDefault() {
        if (useDefaultDb)
            Game.db = dvb;
    }

    /**
     * Attach this manager to the main game instance.
     *
     * - Creates the shared instance and sets Game.db to dvb when useDefaultDb is true.
     */
    static public final void attach(Game game) {
        instance = new SoundManager(game);
        if (useDefaultDb)
            Game.db = dvb;
    }

    // return true if we have a current track playing
    public final static boolean isPlaying() {
        try {
            // A missing table or an index out of range throws, and is reported as not playing.
            if (curt >= 0 && players[curt] != null) {
                if (players[curt].getState() == Player.STARTED)
                    return true;
                return false;
            }
            return false;
        }
        catch (Exception _ex) {
            return false;
        }
    }

    // stop a specific track if it's started (and optionally close player)
    private static void stopTrack(int i) {
        if (i < 0 || players[i] == null)
            return;
        try {
            if (players[i].getState() == Player.STARTED) {
                players[i].stop();
                // With ce set, a stopped player is closed and must be rebuilt by prepareTrack on
                // next use.
                if (ce)
                    players[i].close();
            }
        }
        catch (Exception _ex) {
        }
    }

    // stop every player (call stop each player safely)
    public static void stopAllTracks() {
        if (players == null)
            return;
        try {
            for (int i = 0; i < players.length; i++)
                stopTrack(i);
        }
        catch (Exception _ex) {
        }
    }

    // detect support for WAV
    private static void detectWavSupport() {
        try {
            // A null protocol asks for the content types of every protocol.
            String typeList[] = Manager.getSupportedContentTypes(null);
            wavValid = false;
            for (int c = 0; c < typeList.length; c++)
                if (typeList[c].equals("audio/x-wav"))
                    wavValid = true;
        }
        catch (Exception _ex) {
        }
    }

    /**
     * Vibrate the device for duration milliseconds, limited by time since last vibrate.
     *
     * - Calls made before the previous vibration has ended (plus 7 ms) are ignored,
     *   so the device does not vibrate too often.
     *
     * @param duration  the duration of vibration in milliseconds
     */
    public static void vibrate(int duration) {
        long curTime = System.currentTimeMillis();
        // Calls that fall inside the previous vibration are dropped rather than queued.
        if (curTime < vibEnd)
            return;

        try {
            Display.getDisplay(NET_Lizard.instance).vibrate(duration);
        }
        catch (Exception _ex) {
        }

        // The window starts from the request time, even if vibrating failed; for example, 110 ms
        // at time 1000 blocks until 1117.
        vibEnd = curTime + duration + 7;
    }

    /**
     * Vibrate the device briefly (110 ms).
     */
    public static void vibrateBriefly() {
        vibrate(110);
    }
}
