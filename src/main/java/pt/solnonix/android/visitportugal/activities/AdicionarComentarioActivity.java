/*
 * Lets the signed-in user write a comment on the point of interest of the "poi_id" extra. The
 * text is sent with the stored token as comments/add, the same request the detail screen sends;
 * on success the activity finishes, and the comments list it returns to reloads on resume. A
 * failure is told in a toast: a 0 or 401 status, an expired session, asks the user to sign in.
 */
package pt.solnonix.android.visitportugal.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.interfaces.SugestoesReceiver;
import pt.solnonix.android.visitportugal.requesters.SugestaoRequester;

public class AdicionarComentarioActivity extends FragmentActivity implements SugestoesReceiver {

	private EditText mComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adicionar_comentario);

		mComment = (EditText) findViewById(R.id.comentario_edit_text);

		findViewById(R.id.comentario_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
	}

	private void sendComment() {
		String token = getSharedPreferences("preffs", 0).getString("token", "");
		try {
			// The text is a path segment: URL-encoded, with the encoder's '+' for a space turned
			// into %20. "10" is the fixed segment the detail screen sends too.
			new SugestaoRequester(this, this, getResources().getString(R.string.urlVisit) + getResources().getString(R.string.language) + "/api-pesquisa/comments/add/" + token + "/" + getIntent().getStringExtra("poi_id") + "/" + 10 + "/" + URLEncoder.encode(mComment.getText().toString(), "UTF-8").replace("+", "%20")).execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sugestoesRequestSucceeded(String response) {
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.comentario_adicionado), Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void sugestoesRequestFailed(int requestStatusCode) {
		Toast.makeText(this, getResources().getString(requestStatusCode == 0 || requestStatusCode == 401 ? R.string.please_login : R.string.generic_error), Toast.LENGTH_LONG).show();
	}
}
