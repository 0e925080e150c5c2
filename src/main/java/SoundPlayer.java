import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI resource in a loop through MMAPI. volumeControl keeps the level from 0 to 100,
 * starting at 50 as the canvas's volumeLevel 5 mirrors, and hands it on to the player's own
 * control, which some hosts only accept and never report back.
 */
final class SoundPlayer
{
    VolumeControl volumeControl;
    private Player player;
    private VolumeControl playerVolume;

    SoundPlayer(final String resource) {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "audio/midi");
            this.player.realize();
            this.player.setLoopCount(-1);
            this.playerVolume = (VolumeControl) this.player.getControl("VolumeControl");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.volumeControl = new VolumeControl() {
            private int level;

            public int setLevel(final int level) {
                this.level = Math.max(0, Math.min(100, level));
                if (SoundPlayer.this.playerVolume != null) {
                    SoundPlayer.this.playerVolume.setLevel(this.level);
                }
                return this.level;
            }

            public int getLevel() {
                return this.level;
            }

            public void setMute(final boolean mute) {
                if (SoundPlayer.this.playerVolume != null) {
                    SoundPlayer.this.playerVolume.setMute(mute);
                }
            }

            public boolean isMuted() {
                return SoundPlayer.this.playerVolume != null && SoundPlayer.this.playerVolume.isMuted();
            }
        };
        this.volumeControl.setLevel(50);
    }

    void play() {
        try {
            this.player.start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void stop() {
        try {
            this.player.stop();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
