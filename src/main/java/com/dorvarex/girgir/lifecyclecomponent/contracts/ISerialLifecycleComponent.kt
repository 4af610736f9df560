package com.dorvarex.girgir.lifecyclecomponent.contracts

/** A lifecycle component that is loaded in its priority's order among the others (see SerialLifeComponent). */
interface ISerialLifecycleComponent : ILifecycleComponent
