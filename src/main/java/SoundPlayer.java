import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI resource in a loop through MMAPI. volumeControl runs from 0 to 100 and starts at
 * 50, which the canvas's volumeLevel 5 mirrors.
 */
final class SoundPlayer
{
    VolumeControl volumeControl;
    private Player player;

    SoundPlayer(final String resource) {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "audio/midi");
            this.player.realize();
            this.player.setLoopCount(-1);
            this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            this.volumeControl.setLevel(50);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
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
