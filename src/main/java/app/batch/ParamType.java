package app.batch;

/**
 * Every constant needs a case in BatchExecutor.bindParam, or flush throws
 * IllegalArgumentException.
 */
public enum ParamType
{
    INT,

    STRING,

    OBJECT, 		// PGobject, 문자열 등 객체를 지원

    NULL,

    ARRAY,

    TIMESTAMP,

    BYTE,

    SHORT,

    BOOLEAN;
}
