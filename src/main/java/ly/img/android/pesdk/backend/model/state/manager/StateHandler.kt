package ly.img.android.pesdk.backend.model.state.manager

/** Holds one state model per class, made on first request. */
class StateHandler {
  private val models = HashMap<Class<*>, Any>()
  fun <T : Any> getStateModel(type: Class<T>): T = type.cast(models.getOrPut(type) {
    type.getDeclaredConstructor().newInstance().also { (it as? StateModel)?.stateHandler = this }
  })
}
