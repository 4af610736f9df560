package tv.athena.live.base.arch

/**
 * The data part of a live room component.
 */
interface IComponentViewModel
