package li.yapp.sdk.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import li.yapp.sdk.model.database.OrmaDatabase

@Module
@InstallIn(SingletonComponent::class)
object YLDatabaseModule {
    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context) = OrmaDatabase(context)
}
