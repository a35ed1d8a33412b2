package kr.co.lanleto.companity.Search;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.lanleto.everwork.R;

import app.image.ImageLoader;

import search.SearchResult;

/**
 * Shows one SearchResult, passed in the "searchItem" extra, using the same layout as the rows of
 * the search list.
 */
public class LinkAttachActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent i = getIntent();
        // The extra must be present, because item is used without a null check.
        SearchResult item = (SearchResult)i.getSerializableExtra("searchItem");
        this.setContentView(R.layout.search_item_with_image);
        ImageLoader.with(this).load(item.getImageUrl()).into((ImageView) findViewById(R.id.thumbImg));
        ((TextView)findViewById(R.id.title)).setText(item.getTitle());
       ((TextView)findViewById(R.id.url)).setText(item.getLink());
       ((TextView)findViewById(R.id.snippet)).setText(item.getSnippet());
    }
}
