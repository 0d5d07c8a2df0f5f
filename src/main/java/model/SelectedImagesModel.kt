package model

/**
 * One photo folder: its display name, the path of its first image, and whether it is checked.
 */
class SelectedImagesModel(var bucketName: String, var firstImagepath: String, var isChecked: Boolean)
