package es.pelvifen.creativity.utils.constants

object Limits {
    /**
     * This is a plain val fixed at false, so every "if (PRO_VERSION)" below takes its else branch.
     * For example, 5 user files, 25 Brainstorming ideas, 8 evaluations and 3 exercises.
     */
    val PRO_VERSION: Boolean = false

    // Max files
    val MAX_ARCHIVOS: Int = 70
    // Max files saved in user files. Default: 5
    val ARCHIVOS_PERMITIDOS: Int = if (PRO_VERSION) 50 else 5
    // Maximum total files
    val MAX_ARCHIVOS_TOTAL: Int = 600

    // Maximum attributes and improvements in Attributes and Improvement texts
    val MAX_ATRIBUTOS: Int = 25
    /**
     * With PRO_VERSION true, the allowed limits below equal these caps (25 and 50). Otherwise they
     * are 4 and 8.
     */
    val MAX_MEJORAS: Int = 50

    // Maximum attributes and improvements allowed to save
    val MAX_ATRIBUTOS_PERMITIDOS: Int = if (PRO_VERSION) 25 else 4
    val MAX_MEJORAS_PERMITIDAS: Int = if (PRO_VERSION) 50 else 8

    // Maximum ideas adding in every step
    val MAX_IDEAS_BS: Int = if (PRO_VERSION) 202 else 200
    // Maximum ideas allowed to create
    val MAX_IDEAS_PERMITIDAS_BS: Int = if (PRO_VERSION) 200 else 25
    // Maximum evaluations in Brainstorming
    val MAX_EVALUACIONES: Int = 50
    // Maximum evaluations allowed in Brainstorming
    val MAX_EVALUACIONES_PERMITIDAS: Int = if (PRO_VERSION) 50 else 8

    // Maximum characters for every turn in Exquisite Corpse
    val MAX_CARACTERES: Int = 150
    // Maximum turns in Exquisite Corpse
    val MAX_TURNOS: Int = 50
    // Maximum ideas adding in every step
    val MAX_IDEAS_EC: Int = 20
    // Maximum characters for every turn in Exquisite Corpse allowed to write. Standard is 30 characters
    val MAX_CARACTERES_PERMITIDOS: Int = if (PRO_VERSION) 150 else 30
    // Maximum turns in Exquisite Corpse allowed.
    val MAX_TURNOS_PERMITIDOS: Int = if (PRO_VERSION) 49 else 19
    // Maximum ideas allowed to create in Exquisite Corpse
    val MAX_IDEAS_PERMITIDAS_EC: Int = if (PRO_VERSION) 20 else 4

    // Maximum characters for every relationship in FR
    val MAX_CARACTERES_FR: Int = 1000
    /**
     * In free mode each relationship is capped at 150 of the 1000 characters allowed by
     * MAX_CARACTERES_FR.
     */
    val MAX_CARACTERES_PERMITIDOS_FR: Int = if (PRO_VERSION) 1000 else 150
    // Maximum relationships adding in every step
    val MAX_RELACIONES_FR: Int = 50
    // Maximum relationships allowed to create
    val MAX_RELACIONES_PERMITIDAS_FR: Int = if (PRO_VERSION) 50 else 5

    // Maximum questions adding in Questions and Answers
    val MAX_PREGUNTAS: Int = if (PRO_VERSION) 100 else 102
    // Maximum questions allowed in Questions and Answers
    val MAX_PREGUNTAS_PERMITIDAS: Int = if (PRO_VERSION) 100 else 20

    // Max characters in Random words
    val MAX_CARACTERES_RW: Int = 1000
    val MAX_CARACTERES_PERMITIDOS_RW: Int = if (PRO_VERSION) 1000 else 150
    // Max words in Random words
    val MAX_PALABRAS_RW: Int = 52
    val MAX_LETRAS_RW: Int = 50
    val MAX_PALABRAS_PERMITIDAS_RW: Int = if (PRO_VERSION) 52 else 10
    val MAX_LETRAS_PERMITIDAS_RW: Int = if (PRO_VERSION) 50 else 20

    // Max ideas in SCAMPER
    val MAX_IDEAS_SC: Int = 50 // 50 ideas por categoría
    val MAX_IDEAS_PERMITIDAS_SC: Int = if (PRO_VERSION) 50 else 8 // 8 ideas por categoría

    // Max ideas in Six Thinking Hats
    val MAX_IDEAS_SH: Int = 50 // 50 ideas por sombrero
    val MAX_IDEAS_PERMITIDAS_SH: Int = if (PRO_VERSION) 50 else 8 // 8 ideas por sombrero

    // Max text steps of Write text
    val MAX_PASOS: Int = 100
    /**
     * In free mode that is 10 steps and 3000 characters in total, an average of 300 characters per
     * step if all steps are used.
     */
    val MAX_PASOS_PERMITIDOS: Int = if (PRO_VERSION) 100 else 10
    // Max characters of Write text
    val MAX_CARACTERES_TX: Int = 15000
    val MAX_CARACTERES_PERMITIDOS_TX: Int = if (PRO_VERSION) 15000 else 3000

    // Max available exercises
    val EJERCICIOS_DISPONIBLES: Int = if (PRO_VERSION) 1000 else 3

    // Max storage in Online user files
    val ONLINE_USER_FILES_MAX_STORAGE: Int = if (PRO_VERSION) 500000 else 80000

    // Max files to create in Collaborate
    val COLLABORATE_MAX_CREATED_FILES: Int = if (PRO_VERSION) 5 else 1
    val COLLABORATE_MAX_GUESTS: Int = if (PRO_VERSION) 10 else 3

    // Max ideas in collaborative files
    var COLLABORATIVE_MAX_IDEAS_BS: Int = 50
        private set
    var COLLABORATIVE_MAX_IDEAS_SH: Int = 20
        private set
    var COLLABORATIVE_MAX_IDEAS_RW: Int = 25
        private set
    var COLLABORATIVE_MAX_IDEAS_FR: Int = 25
        private set
    var COLLABORATIVE_MAX_IDEAS_SC: Int = 20
        private set
}
