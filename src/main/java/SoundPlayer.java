/**
 * Plays one embedded tone sequence, the melody bytes, as background music through the Nokia Sound
 * API, keeping at most one Sound object in static state. play ignores any track other than "music"
 * and does nothing while muted or while that track is already playing; otherwise it releases the
 * old Sound before starting a new one. setMuted stops playback or restarts the music.
 */
public class SoundPlayer {

  public static byte[] melody = {
    2,74,58,64,4,0,-53,30,85,8,56,-60,-111,97,54,21,-127,56,17,98,14,48,-46,82,69,-123,80,77,-124,88,-125,-119,73,22,19,65,84,17,66,13,32,-47,8,49,36,-48,89,-122,-112,97,-123,-104,85,36,88,85,4,-40,69,-120,56,-108,-111,97,52,21,65,20,32,-46,13,36,-125,18,85,8,56,-60,-111,97,54,21,-127,56,17,98,14,48,-46,82,69,-123,80,77,-124,88,-125,-119,73,22,19,65,84,17,66,13,32,-47,8,49,36,-48,89,-122,-112,97,-123,-104,85,36,88,85,4,-40,69,-120,56,-108,-111,97,52,21,65,20,32,-46,13,36,0
  };

  public static boolean soundEnabled = true;
  static com.nokia.mid.sound.Sound currentSound;
  static String currentTrack = null;
  static boolean muted;

  static void init() {
  }

  static void play(String track,int timesToPlay) {
    if (muted) {
      return;
    }

    if (!track.equals("music")) {
      return;
    }
    
    if (currentTrack != null && currentSound != null && currentTrack.equals(track) && currentSound.getState() == com.nokia.mid.sound.Sound.SOUND_PLAYING) {
      return;
    }

    // A sound still playing is stopped, and the old Sound is then released before it is replaced.
    if (currentSound != null) {
      if (currentSound.getState() == com.nokia.mid.sound.Sound.SOUND_PLAYING) {
        currentSound.stop();
      }
      currentSound.release();
    }

    currentTrack = track;
    currentSound = new com.nokia.mid.sound.Sound(melody, com.nokia.mid.sound.Sound.FORMAT_TONE);
    if (!track.equals("music")) {
      currentSound.setGain(255);
    } else {
      currentSound.setGain(128);
    }
    currentSound.play(timesToPlay);
  }

  static void stop() {
    if (currentSound != null) {
      currentSound.stop();
      currentSound.release();
      // Clearing both fields lets the next play start afresh.
      currentSound = null;
      currentTrack = null;
    }
  }

  static void resume() {
  }

  static void playMusic() {
    play("music",0);
  }

  static void setMuted(boolean mute) {
    muted = mute;
    if (muted) {
      stop();
    }
    else {
      playMusic();
    }
  }

  static boolean isMuted() {
    return muted;
  }
};
