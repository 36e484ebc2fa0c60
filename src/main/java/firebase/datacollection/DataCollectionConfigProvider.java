package firebase.datacollection;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;
import com.google.firebase.internal.DataCollectionConfigStorage;

public final class DataCollectionConfigProvider implements Provider {
    public final FirebaseApp app;
    public final Context context;

    public DataCollectionConfigProvider(FirebaseApp firebaseApp, Context context2) {
        this.app = firebaseApp;
        this.context = context2;
    }

    @Override // com.google.firebase.inject.Provider
    public final Object get() {
        FirebaseApp firebaseApp = this.app;
        Context context2 = this.context;
        Object obj = FirebaseApp.i;
        return new DataCollectionConfigStorage(context2, firebaseApp.c(), (Publisher) firebaseApp.d.a(Publisher.class));
    }
}
