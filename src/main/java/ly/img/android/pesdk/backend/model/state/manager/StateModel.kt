package ly.img.android.pesdk.backend.model.state.manager

/** A state model that reads other models. */
abstract class StateModel {
  lateinit var stateHandler: StateHandler
}
