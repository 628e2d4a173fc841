/*
 * Shows a dictionary list in a plain dialog. The constructor keeps the list, and onCreate inflates
 * the layout, shows the entries in a vertical RecyclerView through RecyclerAdapterDictItems and
 * makes the close button dismiss the dialog.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.adapters.RecyclerAdapterDictItems;
import com.ralvano.mraccentschool.moduleClasses.DictModel;

import java.util.List;

public class DictDialog extends Dialog {

    private RecyclerView rv;
    private Button close;
    Context ctx;
    private List<DictModel> dictModels;
    /**
     * The list is only stored here and is read when onCreate builds the adapter. Because the same
     * reference is kept, items added before the dialog is first shown appear in the list.
     */
    public DictDialog(@NonNull Context context, List<DictModel> dictModels) {
        super(context);

        ctx=context;
        this.dictModels=dictModels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dictionarycustomdialog);
        rv = findViewById(R.id.recyclerView);
        rv.setNestedScrollingEnabled(false);
        RecyclerAdapterDictItems adapterDictItems = new RecyclerAdapterDictItems(ctx, dictModels);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(adapterDictItems);



        close= findViewById(R.id.close);
        close.setOnClickListener(v -> dismiss());
    }
}
