package li.yapp.sdk.features_y4c.auth

import javax.inject.Inject
import javax.inject.Singleton

// The sign-in state of the app's members; the splash is given it.
@Singleton
class AuthenticationManager @Inject constructor()
