package cn.sylato.player.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The page that replays a pet's walk on the map. Nothing opens it yet (no walk list comes from
 * the cloud); the card-recording player hides its map button when it is hosted here.
 */
public class PetTrackPlaybackActivity extends AppCompatActivity {
}
