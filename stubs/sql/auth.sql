-- Stand-in for the hosted database's auth.jwt(): the claims of the current request's token, which
-- the host puts in the setting request.jwt.claims (NULL when no request set them).
-- Apply once per database before PrepareSchema:
--   psql -h 127.0.0.1 -U postgres -d projectquery -f stubs/sql/auth.sql
CREATE SCHEMA IF NOT EXISTS auth;

CREATE OR REPLACE FUNCTION auth.jwt() RETURNS jsonb
    LANGUAGE sql STABLE
    AS $$ SELECT nullif(current_setting('request.jwt.claims', true), '')::jsonb $$;
